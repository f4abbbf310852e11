/*
 * Java handle to a native Bolt file info record holding a path, a size, an update time in seconds,
 * a file flag, and optional MD5 and CRC32 values. Each wrapper keeps the native address in
 * instance and an ownership flag. The factories create or adopt a native object, every accessor
 * forwards instance to a matching static native method, and the string getters decode UTF-8 bytes.
 * Only owned objects are freed, either by destroy or at finalization, and afterwards instance is
 * 0.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

@SuppressWarnings("unused")
public class CruxBoltFileInfoV2 implements CruxJniObject {

  /**
   * Allocates a fresh native object that the wrapper owns and frees in destroy.
   */
  public static CruxBoltFileInfoV2 createWrapper() {
    CruxBoltFileInfoV2 wrapper = new CruxBoltFileInfoV2();
    wrapper.instance = create();
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * Native creation from the file at crux_path, with include_md5 and include_crc32 passed through
   * unchanged. The wrapper owns the result.
   */
  public static CruxBoltFileInfoV2 createWrapperFromFile(String crux_path, boolean include_md5, boolean include_crc32) {
    CruxBoltFileInfoV2 wrapper = new CruxBoltFileInfoV2();
    wrapper.instance = create_from_file(crux_path, include_md5, include_crc32);
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * source is a raw handle that the wrapper does not store. The wrapper owns only the handle
   * returned by create_v2.
   */
  public static CruxBoltFileInfoV2 createWrapperV2(long source) {
    CruxBoltFileInfoV2 wrapper = new CruxBoltFileInfoV2();
    wrapper.instance = create_v2(source);
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  public static CruxBoltFileInfoV2 createWrapperV3(long source) {
    CruxBoltFileInfoV2 wrapper = new CruxBoltFileInfoV2();
    wrapper.instance = create_v3(source);
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * Native address, set to 0 once an owned object has been destroyed.
   */
  private long instance;
  /**
   * True when this wrapper must free instance. It is false for borrowed handles, which destroy
   * leaves alone.
   */
  private boolean instance_is_owned;
  
  /**
   * Hands out the raw address without transferring ownership. For an owned wrapper the address is
   * valid only until destroy runs.
   */
  @Override
  public long getBorrowedInstance() {
    return instance;
  }
  
  /**
   * Frees only an owned, non-zero handle and then zeroes it. A second call, or finalize after an
   * explicit call, therefore does nothing instead of freeing twice. A borrowed wrapper keeps its
   * address.
   */
  public void destroy() {
    if (instance != 0 && instance_is_owned) {
      destroy(instance);
      instance = 0;
    }
  }

  /**
   * Takes over an existing native object. The wrapper will free it, so the caller must not free it
   * separately.
   */
  public static CruxBoltFileInfoV2 createWrapperFromOwnedInstance(long instance) {
    CruxBoltFileInfoV2 wrapper = new CruxBoltFileInfoV2();
    wrapper.instance = instance;
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * Wraps an object freed by someone else. destroy and finalize never free it, so it must outlive
   * every use of this wrapper.
   */
  public static CruxBoltFileInfoV2 createWrapperFromBorrowedInstance(long instance) {
    CruxBoltFileInfoV2 wrapper = new CruxBoltFileInfoV2();
    wrapper.instance = instance;
    wrapper.instance_is_owned = false;
    return wrapper;
  }
  
  /**
   * Private, so wrappers come only from the factories, each of which sets both instance and the
   * ownership flag.
   */
  private CruxBoltFileInfoV2() { }
  
  /**
   * Fallback for wrappers nobody destroyed. It runs only when the garbage collector reclaims the
   * wrapper, which may be late or never.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    destroy();
  }
  
  /**
   * Each accessor passes instance straight through, so after destroy every accessor passes 0 to
   * native code.
   */
  public long getCrc32() { return get_crc32(instance); }
  
  public String getDebugStr() { return get_debug_str(instance); }
  
  public long getFileInfo() { return get_file_info(instance); }
  
  public boolean getIsFile() { return get_is_file(instance); }
  
  public String getMd5() { return get_md5(instance); }
  
  public String getPath() { return get_path(instance); }
  
  public long getSize() { return get_size(instance); }
  
  public long getUpdateTimeSec() { return get_update_time_sec(instance); }
  
  public boolean hasCrc32() { return has_crc32(instance); }
  
  public boolean hasMd5() { return has_md5(instance); }
  
  public void setCrc32(long crc32) { set_crc32(instance, crc32); }
  
  public void setIsFile(boolean is_file) { set_is_file(instance, is_file); }
  
  public void setMd5(String md5) { set_md5(instance, md5); }
  
  public void setPath(String crux_path) { set_path(instance, crux_path); }
  
  public void setSize(long size) { set_size(instance, size); }
  
  public void setUpdateTimeSec(long update_time_sec) { set_update_time_sec(instance, update_time_sec); }
  
  @Override
  public String toString() {
    return CruxToString.cruxBoltFileInfoV2(instance);
  }

  public static native long create_from_file(String crux_path, boolean include_md5, boolean include_crc32);
  public static native long create_v2(long source);
  public static native long create_v3(long source);
  public static native long create();
  
  public static native void destroy(long cruxBoltFileInfoV2);
  
  public static native long get_crc32(long cruxBoltFileInfoV2);
  public static native byte[] get_debug_str_as_bytes(long cruxBoltFileInfoV2);
  public static native long get_file_info(long cruxBoltFileInfoV2);
  public static native boolean get_is_file(long cruxBoltFileInfoV2);
  public static native byte[] get_md5_as_bytes(long cruxBoltFileInfoV2);
  public static native byte[] get_path_as_bytes(long cruxBoltFileInfoV2);
  public static native long get_size(long cruxBoltFileInfoV2);
  public static native long get_update_time_sec(long cruxBoltFileInfoV2);
  public static native boolean has_crc32(long cruxBoltFileInfoV2);
  public static native boolean has_md5(long cruxBoltFileInfoV2);
  public static native void set_crc32(long cruxBoltFileInfoV2, long crc32);
  public static native void set_is_file(long cruxBoltFileInfoV2, boolean is_file);
  public static native void set_md5(long cruxBoltFileInfoV2, String md5);
  public static native void set_path(long cruxBoltFileInfoV2, String crux_path);
  public static native void set_size(long cruxBoltFileInfoV2, long size);
  public static native void set_update_time_sec(long cruxBoltFileInfoV2, long update_time_sec);

  /**
   * Decodes the native UTF-8 bytes. Null gives "", and an Exception is printed and gives "".
   * get_md5 and get_path below follow the same steps.
   */
  public static String get_debug_str(long cruxBoltFileInfoV2) {
    try {
      byte[] str = get_debug_str_as_bytes(cruxBoltFileInfoV2);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String get_md5(long cruxBoltFileInfoV2) {
    try {
      byte[] str = get_md5_as_bytes(cruxBoltFileInfoV2);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String get_path(long cruxBoltFileInfoV2) {
    try {
      byte[] str = get_path_as_bytes(cruxBoltFileInfoV2);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
