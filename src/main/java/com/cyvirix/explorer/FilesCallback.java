/*
 * Receives the outcome of file operations. Each batch method gets the files that succeeded and the
 * files that failed as two separate sets, along with the target folder or archive. The dialogs
 * shown here call the matching method once, when their work is finished.
 */
package com.cyvirix.explorer;

import com.cyvirix.explorer.util.FileComparator;

import java.io.File;
import java.util.Set;

public interface FilesCallback {

    void onFileCreated(File file);
    void onFilesDeleted(Set<File> ok, Set<File> error);
    void onFilesCopied(Set<File> ok, Set<File> error, File destination);
    void onFilesMoved(Set<File> ok, Set<File> error, File destination);
    void onFilesArchived(Set<File> ok, Set<File> error, File archive);
    void onFilesExtracted(Set<File> ok, Set<File> error, File archive, File destination);
    void onFileRenamed(File prevFile, File file);
    void onSearch(Search search, File root);
    void onSortChanged(FileComparator comparator);
    void onFolderChosenForAction(File folder, int code);
    void onUploadsCompleted(File destination);

}
