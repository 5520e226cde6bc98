/**
 * Works out the handset vendor and model, and reads an IMEI, from system properties. getPlatform
 * first checks the platform property, then tries to load classes that only one vendor's API
 * provides, then checks soft-key names, and finally returns the raw platform property. getImei
 * uses that answer to choose which vendor-specific IMEI property to read.
 */
public final class DeviceInfo {
   public static String getPlatform() {
      String v = null;

      // A missing property leaves v null, so indexOf throws and the empty catch moves on to the
      // class probes.
      try {
         v = System.getProperty("microedition.platform");
         if (v.indexOf("Nokia") != -1) {
            return "nokia";
         }

         if (v.indexOf("SonyEricsson") != -1) {
            return "sonyericsson";
         }
      } catch (Exception e) {
      }

      // Each probe calls Class.forName on a vendor-only class. A failure drops into the next
      // nested catch, so the first class that loads decides the answer.
      try {
         Class.forName("com.samsung.util.Vibration");
         return "samsung";
      } catch (Exception e) {
         try {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
         } catch (Exception e1) {
            try {
               Class.forName("com.motorola.graphics.j3d.Effect3D");
               return "motorola";
            } catch (Exception e2) {
               try {
                  Class.forName("com.motorola.multimedia.Lighting");
                  return "motorola";
               } catch (Exception e3) {
                  try {
                     Class.forName("com.motorola.multimedia.FunLight");
                     return "motorola";
                  } catch (Exception e4) {
                     // A Motorola soft key is recognised by a key name containing SOFT. A later
                     // key code is tried only when getKeyName throws for the earlier one, not when
                     // it returns some other name.
                     if (Game.canvas != null) {
                        try {
                           v = Game.canvas.getKeyName(-21).toUpperCase();
                           if (v.indexOf("SOFT") > -1) {
                              return "motorola";
                           }
                        } catch (Exception e5) {
                           try {
                              v = Game.canvas.getKeyName(21).toUpperCase();
                              if (v.indexOf("SOFT") > -1) {
                                 return "motorola";
                              }
                           } catch (Exception e6) {
                              try {
                                 v = Game.canvas.getKeyName(-20).toUpperCase();
                                 if (v.indexOf("SOFT") > -1) {
                                    return "motorola";
                                 }
                              } catch (Exception e7) {
                              }
                           }
                        }
                     }

                     try {
                        Class.forName("com.siemens.mp.io.File");
                        return "siemens";
                     } catch (Exception e5) {
                        try {
                           Class.forName("mmpp.media.MediaPlayer");
                           return "lg";
                        } catch (Exception e6) {
                           try {
                              Class.forName("mmpp.phone.Phone");
                              return "lg";
                           } catch (Exception e7) {
                              try {
                                 Class.forName("mmpp.lang.MathFP");
                                 return "lg";
                              } catch (Exception e8) {
                                 try {
                                    Class.forName("mmpp.media.BackLight");
                                    return "lg";
                                 } catch (Exception e9) {
                                    // The last resort returns the platform property unchanged,
                                    // with the generic value j2me mapped to null. The result may
                                    // therefore be any vendor string, or null.
                                    v = System.getProperty("microedition.platform");
                                    if (v != null && v.equals("j2me")) {
                                       v = null;
                                    }

                                    return v;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Uses microedition.platform unless it is absent or the generic j2me. In that case it returns
    * device.model, which may itself be null.
    */
   public static String getDeviceModel() {
      String platform = System.getProperty("microedition.platform");
      if (platform != null && platform.equals("j2me")) {
         platform = null;
      }

      String model = System.getProperty("device.model");
      platform = platform != null ? platform : model;
      return platform;
   }

   /**
    * Picks the vendor's own IMEI property by substring match on getPlatform's result, and Nokia
    * tries three names in turn. An unknown or null platform falls back to the plain IMEI property,
    * and the result is null when the chosen property is absent.
    */
   public static String getImei() {
      String v = getPlatform();
      String id = null;
      if (v != null) {
         if (v.indexOf("sonyericsson") >= 0) {
            id = System.getProperty("com.sonyericsson.imei");
         } else if (v.indexOf("samsung") >= 0) {
            id = System.getProperty("com.samsung.imei");
         } else if (v.indexOf("motorola") >= 0) {
            id = System.getProperty("com.motorola.IMEI");
         } else if (v.indexOf("nokia") >= 0) {
            id = System.getProperty("phone.imei");
            if (id == null) {
               id = System.getProperty("com.nokia.IMEI");
            }

            if (id == null) {
               id = System.getProperty("com.nokia.mid.imei");
            }
         } else if (v.indexOf("siemens") >= 0) {
            id = System.getProperty("com.siemens.imei");
         } else {
            id = System.getProperty("IMEI");
         }
      } else {
         id = System.getProperty("IMEI");
      }

      return id;
   }
}
