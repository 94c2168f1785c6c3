/*
 * Checks that ImageFileUtil.copyFiles copies a folder's files byte for byte into a folder that did
 * not exist, and that no descriptor on the source file stays open afterwards. isOpen reads the
 * Linux descriptor list, so the test needs /proc/self/fd.
 */
package com.lorlaren.decoration.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderIsCopiedIntoANewFolderAndItsFilesAreClosed() throws Exception {
        File photo = new File(tmp.newFolder("photos"), "a.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        File copy = new File(tmp.getRoot(), "copy");
        // copyFiles takes folder paths, here the photo's folder and a copy folder not yet created.
        ImageFileUtil.copyFiles(photo.getParent(), copy.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy, "a.jpg").toPath()));
        // Without /proc/self/fd, as on systems other than Linux, isOpen throws and the test fails.
        assertFalse(isOpen(photo));
    }

    /** Whether this process still holds the file open (Linux lists each descriptor in /proc/self/fd). */
    private static boolean isOpen(File file) throws IOException {
        // The real path resolves symlinks in the temporary folder, matching the targets the
        // descriptor links point to.
        Path path = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (path.equals(Files.readSymbolicLink(fd))) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // the directory's own descriptor, or one closed while listing
                }
            }
        }
        return false;
    }
}
