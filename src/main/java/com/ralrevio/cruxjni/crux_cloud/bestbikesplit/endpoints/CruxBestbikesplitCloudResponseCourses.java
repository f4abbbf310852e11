/*
 * Owned-or-borrowed wrapper around a native response that holds a list of course summaries, with
 * the same factory, destroy and finalize rules as the single course response. decodeFile hands a
 * file path to the native object, and the list is then read by length and index. Unlike the
 * single-course response, the length and the index here are int, and each summary comes back as a
 * bare long.
 */
package com.ralrevio.cruxjni.crux_cloud.bestbikesplit.endpoints;

import com.ralrevio.cruxjni.CruxJniObject;

/**
Facade wrapper for a C++ JNI object. Provides clean Java bindings with the minimum of fuss.
*/
public class CruxBestbikesplitCloudResponseCourses implements CruxJniObject
{
   @Override
   public long getBorrowedInstance()
   {
      return instance;
   }


   /**
    * Native handle. It is 0 after an owned wrapper is destroyed.
    */
   private long instance;
   private boolean instance_is_owned;

   /**
    * The adopted handle is freed by this wrapper, so its creator must not free it too.
    */
   static public CruxBestbikesplitCloudResponseCourses createWrapperFromOwnedInstance(long instance_)
   {
      CruxBestbikesplitCloudResponseCourses wrapper = new CruxBestbikesplitCloudResponseCourses();
      wrapper.instance = instance_;
      wrapper.instance_is_owned = true;
      return wrapper;
   }


   /**
    * The borrowed handle is never freed here; its owner must outlive this wrapper.
    */
   static public CruxBestbikesplitCloudResponseCourses createWrapperFromBorrowedInstance(long instance_)
   {
      CruxBestbikesplitCloudResponseCourses wrapper = new CruxBestbikesplitCloudResponseCourses();
      wrapper.instance = instance_;
      wrapper.instance_is_owned = false;
      return wrapper;
   }


   private CruxBestbikesplitCloudResponseCourses()
   {

   }


   static public native long create();
   static public CruxBestbikesplitCloudResponseCourses createWrapper()
   {
      CruxBestbikesplitCloudResponseCourses wrapper = new CruxBestbikesplitCloudResponseCourses();
      wrapper.instance = create();
      wrapper.instance_is_owned = true;
      return wrapper;
   }


   static public native void destroy(long instance);
   public void destroy()
   {
      // Borrowed instances are never freed here.
      if ((instance != 0) && instance_is_owned)
      {
         destroy(instance);
         // Zeroing the handle keeps the later finalize call from freeing the object a second time.
         instance = 0;
      }
   }


   @Override
   protected void finalize() throws Throwable
   {
      super.finalize();
      destroy();
   }


   static public native void decode_file(long instance, String file_path);
   public void decodeFile(String file_path)
   {
      decode_file(instance, file_path);
   }



   static public native int get_summaries_len(long instance);
   public int getSummariesLen()
   {
      return get_summaries_len(instance);
   }


   static public native long get_summary(long instance, int i);
   /**
    * Returns the summary at int index i as a raw long; valid indices come from getSummariesLen.
    */
   public long getSummary(int i)
   {
      return get_summary(instance, i);
   }
}
