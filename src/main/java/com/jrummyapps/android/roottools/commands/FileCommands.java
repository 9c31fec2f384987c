package com.jrummyapps.android.roottools.commands;

import android.text.TextUtils;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.util.Logger;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File system utilities requiring Root access
 */
public class FileCommands {

    /**
     * Runs chmod as root on all files in one command, remounting their mount points as needed.
     * Returns false without running anything when no chmod binary is found or no files are given.
     */
    public static boolean chmod(String permissions, boolean recursive, File... files) {
        String binary = BinaryFinder.findBinary("chmod");

        boolean success = false;

        if (binary != null && files.length != 0) {

            if (recursive)
                binary += " -R";

            // The mode is quoted as one argument, so symbolic forms like "u+x" pass through as
            // well as octal "755".
            binary += " " + shellQuote(permissions);
            for (File file : files) {
                binary += " " + shellQuote(file.getAbsolutePath());
            }

            success = BinaryFinder.runWithRemountAll(files, binary).isSuccessful();
        }

        return success;
    }

    public static boolean chmod(String permissions, File... files) {
        return chmod(permissions, false, files);
    }

    /**
     * Numeric ids are passed as decimal strings: owner 1000 and group 1000 become '1000:1000'.
     * symlink is passed on and recursion stays off.
     */
    public static boolean chown(int owner, int group, boolean symlink, File... files) {
        return chown(Integer.toString(owner), Integer.toString(group), symlink, files);
    }

    public static boolean chown(int owner, int group, File... files) {
        return chown(Integer.toString(owner), Integer.toString(group), false, files);
    }

    /**
     * Builds a command such as "chown -R -L 'root:shell' '/a' '/b'". Returns false when no chown
     * binary is found or no files are given.
     */
    public static boolean chown(String owner, String group, boolean recursive, boolean symlink, File... files) {
        String binary = BinaryFinder.findBinary("chown");

        boolean success = false;

        if (binary != null && files.length != 0) {

            String recursiveString = " ";
            if (recursive) recursiveString += "-R ";

            if (symlink) binary += recursiveString + "-L ";
            else binary += recursiveString;

            // An empty or null group changes only the owner.
            if (!TextUtils.isEmpty(group))
                binary += shellQuote(owner + ":" + group);
            else
                binary += shellQuote(owner);

            for (File file : files) {
                binary += " " + shellQuote(file.getAbsolutePath());
            }

            success = BinaryFinder.runWithRemountAll(files, binary).isSuccessful();
        }

        return success;
    }

    public static boolean chown(String owner, String group, boolean symlink, File... files) {
        return chown(owner, group, false, symlink, files);
    }

    public static boolean chown(String owner, String group, File... files) {
        return chown(owner, group, false, files);
    }

    /**
     * Copies a file or directory.
     *
     * @return true if the directory or file has been copied successfully.
     */
    public static boolean copy(File src, File dest) {
        return copy(src, dest, false);
    }

    /**
     * Copies a file or directory.
     *
     * @return true if the directory or file has been copied successfully.
     */
    public static boolean copy(File src, File dest, boolean preservePermissions) {

        boolean success = false;

        String binary = BinaryFinder.findFirstBinary("cp", "cat", "dd");

        // Only cp can copy a directory, because cat and dd read a single file. A directory with no
        // cp available returns false without running anything.
        if (binary != null && !(src.isDirectory() && !binary.endsWith("cp"))) {

            String executable = null;

            if (binary.endsWith("cp")) // Use cp command
            {
                String options = " ";

                // Recursive
                if (src.isDirectory()) options += "-R ";

                // Preserve permissions
                if (preservePermissions) options += "-p ";

                // Remove destination files unconditionally
                options += "-f ";

                executable = binary + options + shellQuote(BinaryFinder.getMappedPath(src)) + " " + shellQuote(BinaryFinder.getMappedPath(dest));

                // cp -p has already kept mode and ownership, so the chmod and chown step after the
                // copy is skipped.
                preservePermissions = false;

            } else if (binary.endsWith("cat")) // Use cat command
                executable = binary + " " + shellQuote(BinaryFinder.getMappedPath(src)) + " > " + shellQuote(BinaryFinder.getMappedPath(dest));

            else // Use dd command
                executable = binary + " if=" + shellQuote(BinaryFinder.getMappedPath(src)) + " of=" + shellQuote(BinaryFinder.getMappedPath(dest));

            // If mount point is read-only, remount as read-write until
            // file copying has finished
            boolean remountAsRo = false;
            MountPoint mountPoint = null;

            try {
                mountPoint = MountPoint.findMountPoint(dest.getAbsolutePath());
                // remountAsRo is true only if the mount was read-only and the rw remount worked,
                // so only a mount changed here is set back to ro. If no mount point is found, the
                // copy runs without any remount.
                remountAsRo = mountPoint.isReadOnly() && mountPoint.remount("rw");
            } catch (MountPoint.MountPointException ignored) {
            }

            // Execute command
            CommandResult result = ShellHolder.root.run(new String[]{executable});
            success = result.isSuccessful();

            // With cat or dd, mode and owner are copied from src afterwards. A failure here is
            // only logged and the copy still counts as successful.
            if (success && preservePermissions) {
                try {
                    FilePermission permission = FilePermission.fromPath(src.getAbsolutePath());

                    chmod(permission.octalMode, dest);
                    chown(permission.uid, permission.gid, false, dest);
                } catch (Exception e) {
                    Logger.log("Failed to set permission on " + dest.getPath());
                }
            }

            // Restore original read-only mount point status
            if (remountAsRo)
                mountPoint.remount("ro");
        }
        return success;
    }

    /**
     * Kill a process.
     * Not guaranteed to work (process may continue to run).
     *
     * @return true if the process was killed successfully
     */
    public static boolean killProcess(String process) {
        // Attempt to use the 'killall' command
        String binary = BinaryFinder.findBinary("killall");
        // killall is tried first. The pidof and kill path runs when killall is missing or exits
        // unsuccessfully.
        if (binary != null && ShellHolder.root.run(new String[]{binary + " " + shellQuote(process)}).isSuccessful())
            return true;

        // killall failed or is missing, use pidof and then kill
        String kill = BinaryFinder.findBinary("kill");
        if (kill != null) {
            int pid = -1;

            String pidof = BinaryFinder.findBinary("pidof");
            if (pidof != null) {
                CommandResult result = ShellHolder.root.run(new String[]{pidof + " " + shellQuote(process)});

                if (result.isSuccessful()) {
                    try {
                        // Output that isn't a single integer, such as several pids, leaves pid at
                        // -1 and nothing is killed.
                        pid = Integer.parseInt(result.getStdout());
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            if (pid != -1) {
                // Sends SIGKILL, which the process can't catch or ignore.
                return ShellHolder.root.run(new String[]{kill + " -9 " + pid}).isSuccessful();
            }
        }

        return false;
    }

    /**
     * Retrieves the md5 checksum of a file
     */
    public static String getMd5(File file) {
        String md5sum = null;

        // Returns null when no binary exists, the command fails, or the output doesn't start with
        // a 32-digit hex hash.
        String binary = BinaryFinder.findFirstBinary("md5sum", "md5");

        if (binary != null) {
            String path = BinaryFinder.getMappedPath(file);

            CommandResult result = ShellHolder.root.run(new String[]{binary + " " + shellQuote(path)});

            if (result.isSuccessful()) {
                // Without MULTILINE, ^ anchors at the very start of stdout, so only a hash leading
                // the first line is taken.
                Pattern md5Pattern = Pattern.compile("^([A-Fa-f0-9]{32})");
                Matcher matcher = md5Pattern.matcher(result.getStdout());

                if (matcher.find())
                    md5sum = matcher.group(1);
            }
        }

        return md5sum;
    }

    /**
     * Create a directory and any required parent directories
     *
     * @return true if the directory has been created successfully.
     */
    public static boolean mkdir(File file) {
        String binary = BinaryFinder.findBinary("mkdir");

        // If the mkdir binary wasn't found, fall back to the regular file methods.
        if (binary == null) {
            // Unlike mkdir -p, File.mkdirs returns false when the directory already exists.
            return file.mkdirs();
        }

        // Else, if the binary WAS found, add needed arguments (create parent
        // directories as required) and execute it
        else {
            binary += " -p";
            binary += " " + shellQuote(BinaryFinder.getMappedPath(file));

            // Only the mount point holding file is remounted.
            return BinaryFinder.runWithRemount(file, binary).isSuccessful();
        }
    }

    /**
     * Move a file or directory.
     *
     * @return true if the directory or file has been moved successfully.
     */
    public static boolean move(File src, File dest) {
        String binary = BinaryFinder.findBinary("mv");

        // If the move binary wasn't found, fall back to the regular file methods.
        if (binary == null) {
            // File.renameTo returns false rather than throwing, and it usually fails across file
            // systems.
            return src.renameTo(dest);
        }

        binary += " -f";
        binary += " " + shellQuote(BinaryFinder.getMappedPath(src));
        binary += " " + shellQuote(BinaryFinder.getMappedPath(dest));

        // Only dest's mount point is remounted. src's mount is left as it is.
        return BinaryFinder.runWithRemount(dest, binary).isSuccessful();
    }

    /**
     * Removes a file or directory. Directories are removed recursively.
     *
     * @return true if the directory or file has been successfully deleted.
     */
    public static boolean delete(File file) {

        String binary = BinaryFinder.findBinary("rm");

        // If the rm binary wasn't found, fall back to the regular file methods.
        boolean success;
        if (binary == null) {
            if (file.isDirectory()) {
                success = deleteRecursively(file);
            } else {
                success = file.delete();
            }
        }

        // Else, if the binary WAS found, add needed arguments (recursive for
        // directories, force) and execute it
        else {

            String options = " ";

            if (file.isDirectory())
                options += "-R ";

            options += "-f ";

            // -f keeps rm quiet on a missing file and stops it prompting.
            success = BinaryFinder.runWithRemount(file, binary + options + shellQuote(BinaryFinder.getMappedPath(file))).isSuccessful();
        }

        return success;
    }

    /**
     * Performs a recursive delete of the file or folder
     */
    private static boolean deleteRecursively(File file) {
        // Results for the children are ignored. The return value comes from deleting file itself,
        // which fails if any child is left.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error or when access is denied, and the directory
            // delete is then tried directly.
            if (children == null) {
                return file.delete();
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        return file.delete();
    }

    /**
     * Set a property value.
     *
     * @return true if the property has been successfully set.
     */
    public static boolean setProp(String propertyName, String value) {
        // Both name and value are quoted, so a value containing spaces reaches setprop as one
        // argument.
        return ShellHolder.root.run(new String[]{"setprop " + shellQuote(propertyName) + " " + shellQuote(value)}).isSuccessful();
    }

    /**
     * Wraps a value in single quotes so the shell passes it as one literal argument.
     */
    private static String shellQuote(String value) {
        // Each quote closes the quoting, adds an escaped quote and reopens it, so it's becomes
        // 'it'\''s'. A null value becomes the literal 'null'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Works like getMd5 but uses sha1sum only and a 40-digit hash. Returns null when the binary is
     * missing, the command fails or no hash leads the output.
     */
    public static String getSha1(File file) {
        String sha1 = null;

        String binary = BinaryFinder.findBinary("sha1sum");

        if (binary != null) {
            String path = BinaryFinder.getMappedPath(file);

            CommandResult result = ShellHolder.root.run(new String[]{binary + " " + shellQuote(path)});

            if (result.isSuccessful()) {
                Pattern sha1Pattern = Pattern.compile("^([A-Fa-f0-9]{40})");
                Matcher matcher = sha1Pattern.matcher(result.getStdout());

                if (matcher.find())
                    sha1 = matcher.group(1);
            }
        }

        return sha1;
    }

}
