/*
 * Describes one file transfer by its kind, an optional local file and a required remote file, and
 * is built only through the static factories because the constructor is private. The pull
 * factories derive the local file from a destination directory plus the remote file's name, while
 * delete carries no local file. equals and hashCode both use all three fields, so equal transfers
 * can be deduplicated in sets or used as map keys.
 */
package com.ralrevio.connector.capabilities.bolt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class BoltFileTransfer {
	
	public enum BoltFileTransferType {
		PULL,
		PULL_DELTA,
		PUSH,
		PUSH_DELTA,
		TWO_WAY_MD5,
		DELETE;
	}
	
	@NonNull
	private final BoltFileTransferType type;

	/**
	 * Null only for transfers built by createDelete; every other factory sets it.
	 */
	@Nullable
	private final File localFile;
	
	@NonNull
	private final File remoteFile;
	
	private BoltFileTransfer(@NonNull BoltFileTransferType type, @Nullable File localFile, @NonNull File remoteFile) {
		this.type = type;
		this.localFile = localFile;
		this.remoteFile = remoteFile;
	}
	
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoltFileTransfer that = (BoltFileTransfer) o;

		if (type != that.type) return false;
		if (localFile != null ? !localFile.equals(that.localFile) : that.localFile != null) return false;
		if (!remoteFile.equals(that.remoteFile)) return false;

		return true;
	}

	@Nullable 
	public File getLocalFile() {
		return localFile;
	}

	/**
	 * Gives 0 when there is no local file or the path is not a regular file, such as a directory
	 * or a file not yet pulled.
	 */
	public long getLocalFileLength() {
		final File file = getLocalFile();
		return (file != null && file.isFile()) ? file.length() : 0;
	}
	
	@NonNull 
	public String getRemotePath() {
		return remoteFile.getPath();
	}
	
	@NonNull
	public BoltFileTransferType getType() {
		return type;
	}
	
	@Override
	public int hashCode() {
		int result = type.hashCode();
		// A null local file adds 0 here, which keeps the hash consistent with equals treating two
		// null local files as equal.
		result = 31 * result + (localFile != null ? localFile.hashCode() : 0);
		result = 31 * result + remoteFile.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "BoltFileTransfer [" + type 
				+ " local=" + localFile 
				+ " remote=" + remoteFile + "]";
	}

	@NonNull
	public static BoltFileTransfer createDelete(@NonNull File remoteFile) {
		return new BoltFileTransfer(BoltFileTransferType.DELETE, null, remoteFile);
	}

	@NonNull
	public static BoltFileTransfer createPull(@NonNull File remoteFile, @NonNull File localDir) {
		// For example, remote /data/run.fit with localDir /sdcard/cache gives
		// /sdcard/cache/run.fit, so same-named remote files from different folders land on one
		// local path.
		final File localFile = new File(localDir, remoteFile.getName());
		return new BoltFileTransfer(BoltFileTransferType.PULL, localFile, remoteFile);
	}
	
	@NonNull
	public static BoltFileTransfer createPullDelta(@NonNull File remoteFile, @NonNull File localDir) {
		final File localFile = new File(localDir, remoteFile.getName());
		return new BoltFileTransfer(BoltFileTransferType.PULL_DELTA, localFile, remoteFile);
	}

	@NonNull
	public static BoltFileTransfer createPush(@NonNull File localFile, @NonNull File remoteFile) {
		return new BoltFileTransfer(BoltFileTransferType.PUSH, localFile, remoteFile);
	}
	
	@NonNull
	public static BoltFileTransfer createPushDelta(@NonNull File localFile, @NonNull File remoteFile) {
		return new BoltFileTransfer(BoltFileTransferType.PUSH_DELTA, localFile, remoteFile);
	}

}
