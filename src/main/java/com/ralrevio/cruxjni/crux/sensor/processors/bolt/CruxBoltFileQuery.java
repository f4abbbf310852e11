/*
 * Java handle to a native Bolt file query: a base folder path, name filters (contains, match,
 * regex), a maximum depth, flags for including files or folders, an updated-after time in seconds,
 * and flags for returning CRC32, MD5 or zipped results. A wrapper holds the native address in
 * instance and an ownership flag. The factories create or adopt the object, setters and getters
 * forward the address to static native methods, and execute and matches run against it in native
 * code. Owned objects are freed by destroy or finalize, which zero the address so the free happens
 * once.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

@SuppressWarnings("unused")
public class CruxBoltFileQuery implements CruxJniObject {

  /**
   * Creates a native query rooted at base_folder_path. The wrapper owns it and frees it in
   * destroy.
   */
  public static CruxBoltFileQuery createWrapper(String base_folder_path) {
    CruxBoltFileQuery wrapper = new CruxBoltFileQuery();
    wrapper.instance = create(base_folder_path);
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * to_clone is a raw handle that this wrapper does not store or adopt. Its owner still frees it,
   * and the wrapper owns only the returned clone handle.
   */
  public static CruxBoltFileQuery createWrapperClone(long to_clone) {
    CruxBoltFileQuery wrapper = new CruxBoltFileQuery();
    wrapper.instance = create_clone(to_clone);
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * Same ownership as the clone factory: source is not stored, and the handle returned by
   * create_v2 is owned.
   */
  public static CruxBoltFileQuery createWrapperV2(long source) {
    CruxBoltFileQuery wrapper = new CruxBoltFileQuery();
    wrapper.instance = create_v2(source);
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * Native address, 0 after an owned object has been destroyed.
   */
  private long instance;
  /**
   * Decides whether destroy frees instance. False for borrowed handles.
   */
  private boolean instance_is_owned;
  
  /**
   * Returns the address without giving up ownership, so the caller must not free it.
   */
  @Override
  public long getBorrowedInstance() {
    return instance;
  }
  
  /**
   * Frees an owned, non-zero handle once and then zeroes it, so repeated calls and a later
   * finalize do nothing. Borrowed handles are never freed here.
   */
  public void destroy() {
    if (instance != 0 && instance_is_owned) {
      destroy(instance);
      instance = 0;
    }
  }
  
  /**
   * The wrapper takes over freeing instance, so no other code may free it.
   */
  public static CruxBoltFileQuery createWrapperFromOwnedInstance(long instance) {
    CruxBoltFileQuery wrapper = new CruxBoltFileQuery();
    wrapper.instance = instance;
    wrapper.instance_is_owned = true;
    return wrapper;
  }
  
  /**
   * The wrapper never frees instance, so its real owner must keep it alive while the wrapper is in
   * use.
   */
  public static CruxBoltFileQuery createWrapperFromBorrowedInstance(long instance) {
    CruxBoltFileQuery wrapper = new CruxBoltFileQuery();
    wrapper.instance = instance;
    wrapper.instance_is_owned = false;
    return wrapper;
  }
  
  /**
   * Private, so every wrapper is built by a factory that sets instance and the ownership flag.
   */
  private CruxBoltFileQuery() { }
  
  /**
   * Frees an owned object nobody destroyed, but only when the garbage collector reclaims the
   * wrapper, which may never happen.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    destroy();
  }
  
  /**
   * Passes this query's handle and crux_bolt_file_infos to native execute. The second argument is
   * a raw handle that is not stored, so its lifetime stays with the caller.
   */
  public void execute(long crux_bolt_file_infos) { execute(instance, crux_bolt_file_infos); }
  
  public String getBaseFolderPath() { return get_base_folder_path(instance); }
  
  public String getClientId() { return get_client_id(instance); }
  
  public String getDebugStr() { return get_debug_str(instance); }
  
  /**
   * Returns a native long as-is, with no wrapper object built around it.
   */
  public long getFileInfosReq() { return get_file_infos_req(instance); }
  
  public boolean getIncludeFiles() { return get_include_files(instance); }
  
  public boolean getIncludeFolders() { return get_include_folders(instance); }
  
  public int getMaxDepth() { return get_max_depth(instance); }
  
  public String getNameContains() { return get_name_contains(instance); }
  
  public String getNameMatch() { return get_name_match(instance); }
  
  public String getNameRegex() { return get_name_regex(instance); }
  
  /**
   * Plain second counts read from the native object; no conversion happens in Java.
   */
  public long getProgressUpTimeSec() { return get_progress_up_time_sec(instance); }
  
  public int getRequestId() { return get_request_id(instance); }
  
  public boolean getReturnCrc32() { return get_return_crc32(instance); }
  
  public boolean getReturnMd5() { return get_return_md5(instance); }
  
  public boolean getReturnZipped() { return get_return_zipped(instance); }
  
  /**
   * An absolute time in seconds, returned exactly as the native side stores it.
   */
  public long getUpdatedAfterAbsTimeSec() { return get_updated_after_abs_time_sec(instance); }
  
  /**
   * Evaluates filename against this query in native code, using the same instance that the setters
   * below change.
   */
  public boolean matches(String filename) { return matches(instance, filename); }
  
  /**
   * The setters forward to native code on the same instance that execute and matches receive.
   * After destroy they pass 0.
   */
  public void setBaseFolderPath(String crux_path) { set_base_folder_path(instance, crux_path); }
  
  public void setIncludeFiles(boolean include_files) { set_include_files(instance, include_files); }
  
  public void setIncludeFolders(boolean include_folders) { set_include_folders(instance, include_folders); }
  
  public void setMaxDepth(int max_depth) { set_max_depth(instance, max_depth); }
  
  public void setNameContains(String name_contains) { set_name_contains(instance, name_contains); }
  
  public void setNameMatch(String name_match) { set_name_match(instance, name_match); }
  
  public void setNameRegex(String name_regex) { set_name_regex(instance, name_regex); }
  
  public void setProgressUpTimeSec(long progress_up_time_sec) { set_progress_up_time_sec(instance, progress_up_time_sec); }
  
  /**
   * Writes the value that getRequestId reads back.
   */
  public void setReqId(int req_id) { set_req_id(instance, req_id); }
  
  public void setReturnCrc32(boolean return_crc32) { set_return_crc32(instance, return_crc32); }
  
  public void setReturnMd5(boolean return_md5) { set_return_md5(instance, return_md5); }
  
  public void setReturnZipped(boolean return_zipped) { set_return_zipped(instance, return_zipped); }
  
  public void setUpdatedAfterAbsTimeSec(long updated_after_abs_time_sec) { set_updated_after_abs_time_sec(instance, updated_after_abs_time_sec); }
  
  /**
   * Formatting is delegated to CruxToString using the raw handle, so the output comes from that
   * helper rather than from the getters here.
   */
  @Override
  public String toString() {
    return CruxToString.cruxBoltFileQuery(instance);
  }

  /**
   * The native factories return addresses that destroy(long) frees when the wrapper owns them.
   */
  public static native long create(String base_folder_path);
  public static native long create_clone(long to_clone);
  public static native long create_v2(long source);
  
  public static native void destroy(long cruxBoltFileQuery);
  
  /**
   * Both take the query handle first and a raw file-infos handle second.
   */
  public static native void execute(long cruxBoltFileQuery, long crux_bolt_file_infos);
  public static native void execute_v2(long cruxBoltFileQuery, long crux_bolt_file_infos);
  public static native byte[] get_base_folder_path_as_bytes(long cruxBoltFileQuery);
  public static native byte[] get_client_id_as_bytes(long cruxBoltFileQuery);
  public static native byte[] get_debug_str_as_bytes(long cruxBoltFileQuery);
  public static native long get_file_infos_req(long cruxBoltFileQuery);
  public static native boolean get_include_files(long cruxBoltFileQuery);
  public static native boolean get_include_folders(long cruxBoltFileQuery);
  public static native int get_max_depth(long cruxBoltFileQuery);
  public static native byte[] get_name_contains_as_bytes(long cruxBoltFileQuery);
  public static native byte[] get_name_match_as_bytes(long cruxBoltFileQuery);
  public static native byte[] get_name_regex_as_bytes(long cruxBoltFileQuery);
  public static native long get_progress_up_time_sec(long cruxBoltFileQuery);
  public static native int get_request_id(long cruxBoltFileQuery);
  public static native boolean get_return_crc32(long cruxBoltFileQuery);
  public static native boolean get_return_md5(long cruxBoltFileQuery);
  public static native boolean get_return_zipped(long cruxBoltFileQuery);
  public static native long get_updated_after_abs_time_sec(long cruxBoltFileQuery);
  /**
   * Both take the query handle first and a Java string second.
   */
  public static native boolean matches(long cruxBoltFileQuery, String filename);
  public static native boolean matches_v2(long cruxBoltFileQuery, String path);
  public static native void set_base_folder_path(long cruxBoltFileQuery, String crux_path);
  public static native void set_include_files(long cruxBoltFileQuery, boolean include_files);
  public static native void set_include_folders(long cruxBoltFileQuery, boolean include_folders);
  public static native void set_max_depth(long cruxBoltFileQuery, int max_depth);
  public static native void set_name_contains(long cruxBoltFileQuery, String name_contains);
  public static native void set_name_match(long cruxBoltFileQuery, String name_match);
  public static native void set_name_regex(long cruxBoltFileQuery, String name_regex);
  public static native void set_progress_up_time_sec(long cruxBoltFileQuery, long progress_up_time_sec);
  public static native void set_req_id(long cruxBoltFileQuery, int req_id);
  public static native void set_return_crc32(long cruxBoltFileQuery, boolean return_crc32);
  public static native void set_return_md5(long cruxBoltFileQuery, boolean return_md5);
  public static native void set_return_zipped(long cruxBoltFileQuery, boolean return_zipped);
  public static native void set_updated_after_abs_time_sec(long cruxBoltFileQuery, long updated_after_abs_time_sec);

  /**
   * Decodes the native UTF-8 bytes. Null gives "", and any Exception is printed and gives "". The
   * five string getters that follow work the same way.
   */
  public static String get_base_folder_path(long cruxBoltFileQuery) {
    try {
      byte[] str = get_base_folder_path_as_bytes(cruxBoltFileQuery);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String get_client_id(long cruxBoltFileQuery) {
    try {
      byte[] str = get_client_id_as_bytes(cruxBoltFileQuery);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String get_debug_str(long cruxBoltFileQuery) {
    try {
      byte[] str = get_debug_str_as_bytes(cruxBoltFileQuery);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String get_name_contains(long cruxBoltFileQuery) {
    try {
      byte[] str = get_name_contains_as_bytes(cruxBoltFileQuery);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String get_name_match(long cruxBoltFileQuery) {
    try {
      byte[] str = get_name_match_as_bytes(cruxBoltFileQuery);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public static String get_name_regex(long cruxBoltFileQuery) {
    try {
      byte[] str = get_name_regex_as_bytes(cruxBoltFileQuery);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
