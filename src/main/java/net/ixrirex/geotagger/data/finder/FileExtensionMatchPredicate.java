/*
 * Guava predicate that accepts a file when its name ends with any given suffix, compared exactly
 * or ignoring case. Suffixes are matched as given, so "jpg" also accepts "foojpg", and an empty
 * suffix array rejects every file.
 */
package net.ixrirex.geotagger.data.finder;

import com.google.common.base.Predicate;

import java.io.File;

public class FileExtensionMatchPredicate implements Predicate<File> {

    private final String[] extensions;
    private final boolean caseSensitive;

    public FileExtensionMatchPredicate(String[] extensions, boolean caseSensitive) {
        this.extensions = extensions;
        this.caseSensitive = caseSensitive;
    }

    @Override
    public boolean apply(File input) {
        if (caseSensitive) {
            for (String extension : extensions) {
                if (input.getName().endsWith(extension)) {
                    return true;
                }
            }
            return false;
        } else {
            return endsWithIgnoreCase(input.getName(), extensions);
        }
    }

    private boolean endsWithIgnoreCase(String target, String[] suffixes) {
        for (String suffix : suffixes) {
            // A suffix longer than the name gives a negative offset, and regionMatches returns
            // false; for "a.JPG" and ".jpg" it compares from offset 1.
            if (target.regionMatches(true, target.length() - suffix.length(), suffix, 0, suffix.length())) {
                return true;
            }
        }
        return false;
    }
}
