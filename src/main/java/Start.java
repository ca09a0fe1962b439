/*
 * Reorganises the PNG screenshots in one dump folder under a fixed dumps directory. First it
 * renames each shot to its zero-padded index. Then it reads sitemap.txt line by line, creates a
 * folder per URL with desktop, tablet and mobile subfolders, and moves one screenshot into
 * desktop. Finally it renames the dump folder to the site name taken from the first URL, followed
 * by the argument. The renaming must come before the loop, because the loop depends on the padded
 * names sorting in numeric order.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class Start {

    public static void main(String[] args) {
        // The dump folder name must be the first argument; any further arguments are ignored.
        if (args == null || args.length == 0) {
            System.out.println("No arguments found");
            return;
        }
        String dumpFolder = args[0];
        renameGalenScreenshots(dumpFolder);

        try {
            String toFolder = "/Users/sampleuser/galen/dumps/" + dumpFolder + "/";
            String fromFile = "/Users/sampleuser/galen/dumps/" + dumpFolder + "/sitemap.txt";
            FileReader fr = new FileReader(fromFile);
            BufferedReader br = new BufferedReader(fr);
            String url = "", basisUrl = "";
            boolean first = true;
            while ((url = br.readLine()) != null) {
                // strip the scheme and turn path separators into backslashes for a flat folder name
                url = url.replaceAll("https://", "");
                url = url.replaceAll("http://", "");
                url = url.replaceAll("/", "\\\\");
                if (url.endsWith("\\")) {
                    url = url.substring(0, url.length() - 1);
                }
                // Only the first sitemap line sets basisUrl, so it alone decides the root folder's
                // final name.
                if (first) {
                    basisUrl = url;
                }

                File targetDir = new File(toFolder + url);
                // mkdir returns false if the folder already exists, for instance from a repeated
                // sitemap line; returning then ends the run quietly, with no root rename and no
                // success message.
                if (!targetDir.mkdir()) {
                    return;
                }

                File tmpDir = new File(toFolder + url + "/desktop");
                if (!tmpDir.mkdir()) {
                    return;
                }
                tmpDir = new File(toFolder + url + "/tablet");
                if (!tmpDir.mkdir()) {
                    return;
                }
                tmpDir = new File(toFolder + url + "/mobile");
                if (!tmpDir.mkdir()) {
                    return;
                }

                File dumpDir = new File(toFolder);
                FilenameFilter ff = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        return name.toLowerCase().endsWith(".png");
                    }
                };

                File[] list = dumpDir.listFiles(ff);
                // File sorts by pathname, so "000002.png" comes before "000010.png" only because
                // the names are padded to the same width.
                Arrays.sort(list);
                // Each URL moves only the first remaining PNG in name order, so with the
                // zero-padded names the n-th URL gets the n-th shot; once the shots run out, a
                // URL's desktop folder stays empty.
                if (list.length > 0) {
                    File imageFile = list[0];
                    String fileName = imageFile.getName();
                    System.out.println(fileName);

                    String finalSource = imageFile.getAbsolutePath();
                    String finalDestination = targetDir.getAbsolutePath() + "/desktop/" + fileName;
                    moveFile(finalSource, finalDestination);
                }

                first = false;
            }
            // This must run after the loop, because every destination path above is built from the
            // old folder name.
            renameRootFolder(basisUrl, toFolder, dumpFolder);
            br.close();
            fr.close();

            System.out.println("Screenshots SUCCESSFULLY mooved!");
        } catch (IOException ioe) {
            System.out.println("Screenshots NOT mooved! " + ioe.getMessage());
        }
    }

    private static void renameRootFolder(String url, String oldFolder, String timestamp) {
        String websiteName = "";
        if (url.startsWith("www")) {
            websiteName = url.split("\\.")[1];
        } else {
            websiteName = url.split("\\.")[0];
        }
        String newFolder = "/Users/sampleuser/galen/dumps/" + websiteName + "_" + timestamp;
        renameFile(oldFolder, newFolder);
    }

    private static void renameGalenScreenshots(String dumpFolder) {
        File dir = new File("/Users/sampleuser/galen/dumps/" + dumpFolder + "/");
        FilenameFilter ff = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".png");
            }
        };
        File[] filesList = dir.listFiles(ff);
        // listFiles returns null when the folder is missing or is not a directory; nothing is
        // renamed then, and main's sitemap read fails next.
        if (filesList == null) {
            return;
        }
        String fileName = "", newFilename = "", index = "";
        for (File f : filesList) {
            fileName = f.getName();
            // Expects names like "x-7.png" with at least one hyphen; a name without one throws
            // ArrayIndexOutOfBoundsException. The index is the part after the first hyphen, up to
            // its first dot: "7" here.
            index = fileName.split("-")[1].split("\\.")[0];
            newFilename = getNewFilename(index);
            newFilename = dir.getAbsolutePath() + "/" + newFilename;
            fileName = dir.getAbsolutePath() + "/" + fileName;
            // A failed rename is only printed; the loop goes on with the other files.
            if (!renameFile(fileName, newFilename)) {
                System.out.println("File NOT renamed: " + fileName);
            }
        }
    }

    // left-pads the index with zeros to six characters and appends ".png"
    private static String getNewFilename(String index) {
        String result = "";
        // Example: for index "7" the loop runs 6 − 1 = 5 times, giving "000007.png"; an index of
        // six or more characters gets no padding.
        for (int i = 0; i < 6 - index.length(); i++) {
            result += "0";
        }
        result += index;
        return result + ".png";
    }

    private static boolean renameFile(String oldName, String newName) {
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        // File.renameTo reports failure by returning false instead of throwing, so callers must
        // check the result.
        return oldFile.renameTo(newFile);
    }

    private static void moveFile(String source, String destination) throws IOException {
        try {
            // REPLACE_EXISTING overwrites a screenshot of the same name; a failure is printed
            // and ends the run as not moved.
            Files.move(Paths.get(source), Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing sends the error to main's catch, which stops the sitemap loop.
            throw e;
        }
    }
}
