/*
 * File helpers that collect image files by extension from a list of directories, optionally
 * including subdirectories, and check that a file is readable by throwing instead of returning
 * false. They also read or write a whole text file through Commons IO, using the platform default
 * encoding of FileReader and FileWriter.
 */
package net.ixrirex.geotagger.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.jetbrains.annotations.NotNull;

public class FileUtils {

    @Deprecated
    private final static IOFileFilter IMAGE_FILE_FILTER = new SuffixFileFilter(new String[]{"jpg", "jpeg", "tiff", "tif"}, IOCase.INSENSITIVE);

    private FileUtils() { }


    @Deprecated
    @NotNull
    public static Collection<File> findImageFiles(List<String> scanDirectories, boolean isRecursiveScan) {
        Collection<File> result = new LinkedList<>();
        // TrueFileFilter lets listFiles descend into every subdirectory, and FalseFileFilter keeps
        // it at the top level of each scan directory.
        IOFileFilter dirFilter = (isRecursiveScan) ? TrueFileFilter.INSTANCE : FalseFileFilter.INSTANCE;

        for (String scanDirectory : scanDirectories) {
            // Suffix matching ignores case, so photo.JPG and scan.tif both match. Results are
            // appended in directory order, so a file reached from two listed directories appears
            // twice.
            Collection imgFiles = org.apache.commons.io.FileUtils.listFiles(new File(scanDirectory), IMAGE_FILE_FILTER, dirFilter);
            result.addAll(imgFiles);
        }

        return result;
    }


    /**
     * Never returns false: a null file raises IllegalArgumentException, and an unreadable one
     * raises IOException naming its absolute path.
     */
    public static boolean isReadable(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File can't be null");
        } else if (!file.canRead()) {
            throw new IOException("Can't read file " + file.getAbsolutePath());
        }
        return true;
    }

	public static void writeToFile(File dest, String data) throws IOException {
		FileWriter writer = new FileWriter(dest);
		IOUtils.write(data, writer);
		writer.flush();
		writer.close();
	}

    public static String readTextFile(File source) throws FileNotFoundException, IOException {
        FileReader reader = new FileReader(source);
        String content = IOUtils.toString(reader);
        reader.close();
        return content;
    }
}
