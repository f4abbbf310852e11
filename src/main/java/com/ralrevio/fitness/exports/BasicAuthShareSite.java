/*
 * Keeps a share-site account whose username and password are stored as AES-encrypted,
 * Base64-encoded strings, both in an ORMLite table and in parcels, and forwards each
 * authorization, login, export and file call to a site-specific implementation chosen from
 * shareSiteType. The getters decrypt and the setters encrypt on every call with the key from
 * KeyManager, so the two fields hold only ciphertext. The delegate is built lazily on first use
 * and is neither persisted nor parceled, so a loaded or unparceled instance rebuilds it from the
 * type alone. commit writes the encrypted fields back through DatabaseManager.
 */
package com.ralrevio.fitness.exports;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.data.model.User;
import com.ralrevio.fitness.data.model.Workout;
import com.ralrevio.fitness.util.Base64Codec;
import com.ralrevio.fitness.util.DatabaseManager;
import com.ralrevio.fitness.util.KeyManager;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@DatabaseTable(tableName = "BasicAuthShareSite")
public class BasicAuthShareSite extends ExportDestination implements Parcelable, ExportSite {

	private static final Logger LOG = new Logger("BasicAuthShareSite");
	
	@DatabaseField(columnName= "Username")
	private String username; // encrypted
	
	@DatabaseField(columnName= "Password")
	private String password; // encrypted
	
	/**
	 * Not a database field and not written to the parcel, so it starts null after loading or
	 * unparceling and is recreated by getDelegate.
	 */
	private ExportSite delegate;
	
	/**
	 * Builds the delegate once and caches it, passing this instance so the site code can reach the
	 * stored credentials. A type that reaches the default branch leaves delegate null, so null is
	 * returned and the switch runs again on the next call.
	 */
	private ExportSite getDelegate() {
		if (delegate == null)  {
			switch (shareSiteType) {
			case MAPMYFITNESS:
				delegate = new MapMyFitnessShareSite(this);
				break;
			case TRAININGPEAKS:
				delegate = new TrainingPeaksShareSite(this);
				break;
			case GARMINCONNECT:
				delegate = new GarminConnectShareSite(this);
				break;
			case MAGELLANACTIVE:
			case NIKEFUEL:
			case MAPMYFITNESS2:
			case NIKEPLUS:
			case RUNKEEPER:
			case MYFITNESSPAL:
			case STRAVA:
				// These site types are not handled by this class, so asking for their delegate
				// fails at once instead of returning a wrong implementation.
				throw new AssertionError("Unexpected ShareSiteType "+shareSiteType);
			default:
				break;
			}
		}
		return delegate;
	}
	
	public BasicAuthShareSite() {
		super();
	}
	
	/**
	 * Must read in the order writeToParcel writes: type, username, password. The strings go
	 * straight into the fields without the setters, so they stay in their already-encrypted form
	 * and are not encrypted a second time.
	 */
	public BasicAuthShareSite(Parcel source) {
		super((ExportSiteType) source.readSerializable());
		username = source.readString();
		password = source.readString();
	}
	
	public BasicAuthShareSite(ExportSiteType shareSiteType) {
		super(shareSiteType);
	}

	/**
	 * Returns null when no username was ever set; otherwise Base64-decodes the field and decrypts
	 * it with the current KeyManager key. Every checked crypto or decoding failure, such as a key
	 * that no longer matches the stored ciphertext, is rethrown unchecked.
	 */
	public String getUsername() {
		if (username == null) {
			return null;
		}
		try {
			// A new Cipher is created on each call, so no cipher state is shared between calls or
			// threads.
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKey key = KeyManager.getInstance().getSecretKey();
			c.init(Cipher.DECRYPT_MODE, key);
			// The bytes become a String in the platform default charset, matching the getBytes
			// call in setUsername.
			return new String(c.doFinal(Base64Codec.decode(username)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Requires a non-null argument, since getBytes is called on it. With PKCS5 padding the
	 * ciphertext is a whole number of 16-byte AES blocks: a 5-byte name gives 16 bytes, and a
	 * 16-byte name gives 32 because a full padding block is added.
	 */
	public void setUsername(String username) {
		try {
			SecretKey key = KeyManager.getInstance().getSecretKey();
			byte[] clearBytes = username.getBytes();
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key );
			// Only the Base64 text of the ciphertext is kept; the clear value is not stored
			// anywhere in this object.
			this.username = Base64Codec.encode( c.doFinal(clearBytes));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same decryption path as getUsername, applied to the password field; null stays null.
	 */
	public String getPassword() {
		if (password == null) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKey key = KeyManager.getInstance().getSecretKey();
			c.init(Cipher.DECRYPT_MODE, key );
			return new String(c.doFinal(Base64Codec.decode(password)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same encryption path as setUsername; a null password throws from getBytes before anything is
	 * stored.
	 */
	public void setPassword(String password) {
		try {
			SecretKey key = KeyManager.getInstance().getSecretKey();
			byte[] clearBytes = password.getBytes();
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key );
			this.password = Base64Codec.encode( c.doFinal(clearBytes));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * All ExportSite calls go through getDelegate, so the first one also picks the site
	 * implementation.
	 */
	@Override
	public String authorize(ExportRequest r) {
		return getDelegate().authorize(r);
	}

	@Override
	public boolean isAuthorized() {
		return getDelegate().isAuthorized();
	}

	@Override
	public void logout() {
		getDelegate().logout();
	}

	@Override
	public void export(ExportTask task, File[] fileList, Workout w) {
		getDelegate().export( task, fileList, w);
	}

	@Override
	public void login(LoginCompleteListener listener, String username, String password) {
		 getDelegate().login( listener,  username,  password);
	}

/////////////////////////////////////////////////////////////////////////////////////
// Parcelable
/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int describeContents() {
		// Zero because the parcel holds only a serializable type and two strings, with no file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor. The strings written are the encrypted
		// field values, not the decrypted text.
		dest.writeSerializable(shareSiteType);
		dest.writeString(username);
		dest.writeString(password);
	}

	/**
	 * Android looks this field up by the name CREATOR when unparceling instances of this class.
	 */
	public static final Parcelable.Creator<BasicAuthShareSite> CREATOR = new BasicAuthShareSiteCreator();

	@Override
	public File[] getFiles(Workout w, User user,ExportOptions options) {
		return getDelegate().getFiles( w, user, options);
	}

	@Override
	public void commit() {
		// Saves only when DatabaseManager has been initialized; otherwise the change is just
		// logged and stays in memory until a later commit succeeds.
		if (DatabaseManager.isInitialized()) {
			DatabaseManager.getInstance().save(this);
		} else {
			LOG.w("commit DatabaseManager not initialized");
		}
	}

}
