/*
 * Static entry point that wraps a directory path or File in a new FileFinder.
 */
package net.ixrirex.geotagger.data.finder;

import java.io.File;

public class Files {

    public static FileFinder find(String baseDirectory) {
        return find(new File(baseDirectory));
    }

    public static FileFinder find(File baseDirectory) {
        return new FileFinder(baseDirectory);
    }

}
