/*
 * Java object that holds a native route converter handle, either owned or borrowed. Each instance
 * method forwards to a static native function with that handle as its first argument. The
 * constructor is private, so wrappers come only from the three factories: createWrapper makes a
 * new native object and owns it, while the other two adopt an existing handle. destroy, called
 * directly or from finalize, frees only owned handles and then zeroes the field, so later calls do
 * nothing.
 */
package com.ralrevio.cruxjni.crux_cloud.bestbikesplit;

import com.ralrevio.cruxjni.CruxJniObject;

/**
Facade wrapper for a C++ JNI object. Provides clean Java bindings with the minimum of fuss.
*/
public class CruxBestbikesplitCloudRouteConverter implements CruxJniObject
{
   /**
    * Returns the raw handle without passing on ownership; after an owned wrapper is destroyed this
    * returns 0.
    */
   @Override
   public long getBorrowedInstance()
   {
      return instance;
   }


   private long instance;
   /**
    * True means destroy must free the native object; false means the handle belongs to someone
    * else.
    */
   private boolean instance_is_owned;

   static public CruxBestbikesplitCloudRouteConverter createWrapperFromOwnedInstance(long instance_)
   {
      CruxBestbikesplitCloudRouteConverter wrapper = new CruxBestbikesplitCloudRouteConverter();
      wrapper.instance = instance_;
      wrapper.instance_is_owned = true;
      return wrapper;
   }


   /**
    * The caller must keep the borrowed native object alive while this wrapper is in use, since
    * this wrapper will never free it.
    */
   static public CruxBestbikesplitCloudRouteConverter createWrapperFromBorrowedInstance(long instance_)
   {
      CruxBestbikesplitCloudRouteConverter wrapper = new CruxBestbikesplitCloudRouteConverter();
      wrapper.instance = instance_;
      wrapper.instance_is_owned = false;
      return wrapper;
   }


   private CruxBestbikesplitCloudRouteConverter()
   {

   }


   static public native long create();
   static public CruxBestbikesplitCloudRouteConverter createWrapper()
   {
      CruxBestbikesplitCloudRouteConverter wrapper = new CruxBestbikesplitCloudRouteConverter();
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
         // Zeroing the handle makes a second destroy, including the one from finalize, skip the
         // native call, so the object is not freed twice.
         instance = 0;
      }
   }


   @Override
   protected void finalize() throws Throwable
   {
      super.finalize();
      // An owned handle that was never destroyed explicitly is freed when the wrapper is
      // finalized.
      destroy();
   }


   static public native void convert(long instance, String json_path, String gpx_path, boolean use_virtual_elevation, String fit_path);
   /**
    * Passes the JSON, GPX and FIT paths and the virtual elevation flag unchanged to the native
    * converter.
    */
   public void convert(String json_path, String gpx_path, boolean use_virtual_elevation, String fit_path)
   {
      convert(instance, json_path, gpx_path, use_virtual_elevation, fit_path);
   }



   static public native byte[] get_cloud_route_json_path_as_bytes(long instance);
   /**
    * A null array or any decoding failure gives an empty string, and the exception is only
    * printed.
    */
   static public String get_cloud_route_json_path(long instance)
   {
      try
      {
         byte[] data = get_cloud_route_json_path_as_bytes(instance);
         if (data == null) return "";
         return new String(data, "UTF-8");
      }
      catch(Exception e)
      {
         e.printStackTrace();
         return "";
      }
   }
   public String getCloudRouteJsonPath()
   {
      return get_cloud_route_json_path(instance);
   }


   static public native byte[] get_fit_path_as_bytes(long instance);
   static public String get_fit_path(long instance)
   {
      try
      {
         byte[] data = get_fit_path_as_bytes(instance);
         if (data == null) return "";
         return new String(data, "UTF-8");
      }
      catch(Exception e)
      {
         e.printStackTrace();
         return "";
      }
   }
   public String getFitPath()
   {
      return get_fit_path(instance);
   }


   static public native byte[] get_provider_id_as_bytes(long instance);
   static public String get_provider_id(long instance)
   {
      try
      {
         byte[] data = get_provider_id_as_bytes(instance);
         if (data == null) return "";
         return new String(data, "UTF-8");
      }
      catch(Exception e)
      {
         e.printStackTrace();
         return "";
      }
   }
   public String getProviderId()
   {
      return get_provider_id(instance);
   }


   static public native long get_route(long instance, boolean do_init);
   /**
    * The native result comes back as a bare long; this class neither wraps it nor records who owns
    * it.
    */
   public long getRoute(boolean do_init)
   {
      return get_route(instance, do_init);
   }
}
