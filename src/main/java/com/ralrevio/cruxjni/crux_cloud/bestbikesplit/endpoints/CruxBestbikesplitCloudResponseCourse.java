/*
 * Owned-or-borrowed wrapper around a native course response handle, with the same factory, destroy
 * and finalize rules as the route converter wrapper. decodeFile hands a file path to the native
 * object. The getters then read the summary and indexed track points, course points and segments
 * from that same object. Each item comes back as a bare long, not a wrapper object.
 */
package com.ralrevio.cruxjni.crux_cloud.bestbikesplit.endpoints;

import com.ralrevio.cruxjni.CruxJniObject;

/**
Facade wrapper for a C++ JNI object. Provides clean Java bindings with the minimum of fuss.
*/
public class CruxBestbikesplitCloudResponseCourse implements CruxJniObject
{
   @Override
   public long getBorrowedInstance()
   {
      return instance;
   }


   /**
    * Native handle. It is 0 after an owned wrapper is destroyed, and every forwarding method
    * passes it on unchecked.
    */
   private long instance;
   private boolean instance_is_owned;

   /**
    * The adopted handle will be freed by this wrapper on destroy or finalize, so no other code may
    * free it as well.
    */
   static public CruxBestbikesplitCloudResponseCourse createWrapperFromOwnedInstance(long instance_)
   {
      CruxBestbikesplitCloudResponseCourse wrapper = new CruxBestbikesplitCloudResponseCourse();
      wrapper.instance = instance_;
      wrapper.instance_is_owned = true;
      return wrapper;
   }


   /**
    * The borrowed handle is never freed here, so its owner must keep it alive while this wrapper
    * is used.
    */
   static public CruxBestbikesplitCloudResponseCourse createWrapperFromBorrowedInstance(long instance_)
   {
      CruxBestbikesplitCloudResponseCourse wrapper = new CruxBestbikesplitCloudResponseCourse();
      wrapper.instance = instance_;
      wrapper.instance_is_owned = false;
      return wrapper;
   }


   private CruxBestbikesplitCloudResponseCourse()
   {

   }


   static public native long create();
   static public CruxBestbikesplitCloudResponseCourse createWrapper()
   {
      CruxBestbikesplitCloudResponseCourse wrapper = new CruxBestbikesplitCloudResponseCourse();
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
         // Resetting to 0 makes the destroy that finalize runs later do nothing.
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



   /**
    * Returns the summary as a raw long; this class does not wrap it or free it.
    */
   static public native long get_summary(long instance);
   public long getSummary()
   {
      return get_summary(instance);
   }


   static public native long get_track_point_count(long instance);
   public long getTrackPointCount()
   {
      return get_track_point_count(instance);
   }


   /**
    * Pairs with getTrackPointCount; both the count and the index are long.
    */
   static public native long get_track_point(long instance, long i);
   public long getTrackPoint(long i)
   {
      return get_track_point(instance, i);
   }


   static public native long get_course_point_count(long instance);
   public long getCoursePointCount()
   {
      return get_course_point_count(instance);
   }


   static public native long get_course_point(long instance, long i);
   public long getCoursePoint(long i)
   {
      return get_course_point(instance, i);
   }


   static public native long get_segment_count(long instance);
   public long getSegmentCount()
   {
      return get_segment_count(instance);
   }


   /**
    * Segments use a long count and a long index, matching the track and course point getters.
    */
   static public native long get_segment(long instance, long i);
   public long getSegment(long i)
   {
      return get_segment(instance, i);
   }
}
