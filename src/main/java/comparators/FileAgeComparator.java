/*
 * Orders File objects by modification time; id plays no part in the comparison, and a non-File
 * argument throws ClassCastException.
 */
package comparators;

import java.io.File;
import java.util.Comparator;

/** Comparator 4, the only one: files by last-modified time, oldest first. */
public final class FileAgeComparator implements Comparator<Object> {
    public final int id;

    public FileAgeComparator(int id) {
        this.id = id;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Long.compare avoids overflowing a subtraction; times 1000 and 2000 give a negative
        // result, which puts the first file ahead.
        return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
    }
}
