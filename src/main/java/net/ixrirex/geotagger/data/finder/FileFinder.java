package net.ixrirex.geotagger.data.finder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.google.common.collect.Iterators;

/**
 * The files of a base directory whose names end with one of the given extensions, in name
 * order; with recursive() the files of its subdirectories too. The directory is read when
 * iteration starts.
 */
public class FileFinder implements Iterable<File> {

    private final File baseDirectory;
    private String[] extensions = new String[0];
    private boolean caseSensitive = true;
    private boolean recursive;

    public FileFinder(File baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public FileFinder ignoreCase() {
        caseSensitive = false;
        return this;
    }

    public FileFinder withExtension(String... extensions) {
        this.extensions = extensions;
        return this;
    }

    public FileFinder recursive() {
        recursive = true;
        return this;
    }

    @Override
    public Iterator<File> iterator() {
        List<File> files = new ArrayList<File>();
        collectFiles(baseDirectory, files);
        return Iterators.filter(files.iterator(), new FileExtensionMatchPredicate(extensions, caseSensitive));
    }

    private void collectFiles(File directory, List<File> files) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isFile()) {
                files.add(child);
            } else if (recursive && child.isDirectory()) {
                collectFiles(child, files);
            }
        }
    }
}
