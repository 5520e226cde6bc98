/*
 * Runs the startup sequence on a paced loop: a sound on/off choice, a loading screen while a
 * background task runs, then timed intro images and a logo with fades. After the sequence it
 * derives a nine-digit device number, checks a stored registration key against it and resets some
 * options. The constructor loads the images, decides demo mode from descriptor properties and then
 * calls run() directly, so it returns only when the sequence ends. run() repaints each pass, and
 * paint() both draws and advances state and timer, using keyAction and lastKey set by handleKey.
 */
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SplashScreen implements Runnable {
   /**
    * loadState is 0 before the background task starts, 1 while it runs and -1 once it has
    * finished. paint() shows the loading screen only while it is positive.
    */
   private byte loadState = 0;
   /**
    * Holds 1 or 2 for the left or right key group and is never cleared here. Only the sound choice
    * screen reads it.
    */
   private int keyAction = 0;
   private int lastKey = 0;
   private Image imgIntro1;
   private Image imgIntro2;
   private Image imgLogo;
   private Image imgLogoLeft;
   private Image imgLogoRight;
   private Image imgSoundLogo;
   private Image imgSoundBack;
   private boolean largeLogo = false;
   private Sprite fadeSprite;
   private Sprite soundIcons;
   /**
    * Moves from -1 (sound choice) to 0 (loading, then a pause) and then 1 to 14 (intro steps).
    * run() leaves its loop once state passes 14.
    */
   private int state = 0;
   private int timer = 0;
   /**
    * Set by a key press after state 2. It makes the timer advance four steps per frame.
    */
   private boolean skipRequested = false;
   private BackgroundTask loader = null;
   private byte animCounter = 0;

   @Override
   public final void run() {
      // Starts at the sound choice screen, which paint() leaves only after a key has set
      // keyAction.
      this.state = -1;
      this.timer = 0;
      long previousTime = 0L;

      while (this.state <= 14) {
         // Start the background task once the loading screen is shown
         if (this.state == 0 && this.loadState == 0) {
            this.loader = new BackgroundTask(15, 0L, "");
            this.loadState = 1;
         }

         long frameStart = System.currentTimeMillis();
         // Canvas.repaint requests a paint and returns, so renderTime covers the request rather
         // than the drawing itself.
         Game.canvas.repaint();
         long renderTime = System.currentTimeMillis() - frameStart;

         // Leave the loading screen when the background task is done
         if (this.state == 0 && this.loadState == 1 && this.loader.isFinished()) {
            this.loadState = -1;
         }

         // States below -1 advance every two seconds
         if (this.state < -1) {
            try {
               Thread.yield();
               Thread.sleep(2000L);
               this.state++;
            } catch (Exception e) {
            }
         }

         // Pads each pass to about 50 ms, so frame counts in paint() map to time; for example, the
         // 40-frame hold of state 4 lasts about two seconds.
         if (renderTime < 50L) {
            synchronized (this) {
               try {
                  this.wait(50L - renderTime);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } else {
            Thread.yield();
         }
      }

      // Derive the device serial number from the IMEI
      int number = Game.loadInt("temp", 1, 0);
      String imei;
      // Record 1 of the temp store holds the device number, with 0 meaning none is stored yet.
      // Whenever an IMEI is readable, a fresh number derived from it replaces the stored one.
      if ((imei = DeviceInfo.getImei()) != null) {
         String s = "";

         // Keeps only decimal digits. Letters and punctuation either reach the break or run off
         // the end of the switch without appending anything.
         for (int i11 = 0; i11 < imei.length(); i11++) {
            switch (imei.charAt(i11)) {
               case '0':
               case '1':
               case '2':
               case '3':
               case '4':
               case '5':
               case '6':
               case '7':
               case '8':
               case '9':
                  s = s + imei.charAt(i11);
               case ':':
               case ';':
               case '<':
               case '=':
               case '>':
               case '?':
               case '@':
               case 'A':
               case 'B':
               default:
                  break;
               case 'C':
               case 'D':
               case 'E':
               case 'F':
            }
         }

         // Example: digits 123456789012345 give the last seven, 9012345, and adding 80000000 gives
         // 89012345. Inserting '6' after the third character gives 890612345. The leading 8,
         // against 7 for Bluetooth and 6 for random numbers below, shows which source was used.
         int mix = Integer.parseInt(s.substring(s.length() - 7)) + 80000000;
         String sx = String.valueOf(mix);
         s = sx.substring(0, 3) + '6' + sx.substring(3, 8);
         number = Integer.parseInt(s, 10);
         Game.saveInt("temp", 1, number);
      }

      // Reached only when no IMEI was readable and record 1 held 0.
      if (number == 0) {
         String bt = null;
         byte hasJsr82 = 0;

         // Probes for the JSR-82 Bluetooth API before calling LocalDevice. Catching Throwable also
         // absorbs class-loading errors.
         try {
            Class.forName("javax.bluetooth.LocalDevice");
            hasJsr82 = 1;
         } catch (Throwable e) {
         }

         if (hasJsr82 != 0) {
            try {
               bt = LocalDevice.getLocalDevice().getBluetoothAddress();
            } catch (Exception e) {
               bt = null;
            }
         }

         if (bt != null) {
            String s = "";

            // Hex letters A to F become digits 1 to 6, and lowercase letters match no case and are
            // dropped. Example: address 0123456789AB gives 012345678912, whose last seven digits
            // are 5678912, and adding 70000000 gives 75678912.
            for (int i11 = 0; i11 < bt.length(); i11++) {
               switch (bt.charAt(i11)) {
                  case '0':
                  case '1':
                  case '2':
                  case '3':
                  case '4':
                  case '5':
                  case '6':
                  case '7':
                  case '8':
                  case '9':
                     s += bt.charAt(i11);
                     break;
                  case 'A':
                     s += '1';
                     break;
                  case 'B':
                     s += '2';
                     break;
                  case 'C':
                     s += '3';
                     break;
                  case 'D':
                     s += '4';
                     break;
                  case 'E':
                     s += '5';
                     break;
                  case 'F':
                     s += '6';
               }
            }

            number = Integer.parseInt(s.substring(s.length() - 7)) + 70000000;
         }

         if (number == 0) {
            // The random fallback keeps a leading 6 and eight digits, like the other two sources.
            number = Game.random(1001003, 9999999) + 60000000;
         }

         String sx = String.valueOf(number);
         // Applies the same reshape as the IMEI path: 75678912 becomes 756 + 6 + 78912 =
         // 756678912, which is then saved to record 1.
         number = Integer.parseInt(sx.substring(0, 3) + '6' + sx.substring(3, 8), 10);
         Game.saveInt("temp", 1, number);
      }

      // Generate verification serial number
      Game.platform = 3;
      // Splits the nine-digit number into five digits, a space and four; for example, 890612345
      // gives "89061 2345".
      String s2 = String.valueOf(number);
      s2 = s2.substring(0, 5) + " " + s2.substring(5, 9);
      int n5 = 0;
      // Each factor is bucketed into 0 to 3 so that it fits a two-bit field of the value packed
      // below.
      if (Game.screenHeight <= 128) {
         n5 = 0;
      } else if (Game.screenHeight <= 200) {
         n5 = 1;
      } else if (Game.screenHeight <= 300) {
         n5 = 2;
      } else {
         n5 = 3;
      }
      int n6 = 0;
      if (Game.screenHeight <= 128) {
         n6 = 0;
      } else if (Game.screenHeight <= 200) {
         n6 = 1;
      } else if (Game.screenHeight <= 300) {
         n6 = 2;
      } else {
         n6 = 3;
      }
      int n7 = 0;
      if (Game.display.numAlphaLevels() <= 1) {
         n7 = 0;
      } else if (Game.display.numAlphaLevels() == 2) {
         n7 = 1;
      } else if (Game.display.numAlphaLevels() == 4) {
         n7 = 2;
      } else {
         n7 = 3;
      }
      int n8 = 0;
      long freeMem;
      if ((freeMem = Game.freeMemory()) < 1024L) {
         n8 = 0;
      } else if (freeMem < 2048L) {
         n8 = 1;
      } else if (freeMem < 3072L) {
         n8 = 2;
      } else {
         n8 = 3;
      }
      // Example: height 176 (buckets 1 and 1), two alpha levels (1) and 2500 bytes free (2) give
      // 2048 + 512 + 128 + 64 = 2752.
      int serialNumber = 0 + (n8 << 5) + (n7 << 7) + (n6 << 9) + (n5 << 11);
      String s3;
      // Left-pads with zeros to at least four digits; the largest packed value, 8160, already has
      // four.
      for (s3 = String.valueOf(serialNumber); s3.length() < 4; s3 = "0" + s3) {
      }

      // Apply the prefix from the application descriptor
      Game.initLocale();
      String appProperty;
      // A Prefix property of "00000" is treated the same as an absent one.
      if ((appProperty = Game.midlet.getAppProperty("Prefix")) != null && !appProperty.equals("00000")) {
         Game.prefix = Game.basePrefix + appProperty;
      }

      // Needs Game.serialNumber to have at least five digits. For example, 12345 gives "1 2345",
      // so keyString becomes "89061 23451 23455".
      s3 = String.valueOf(Game.serialNumber);
      s3 = s3.substring(0, 1) + " " + s3.substring(1, 5);
      Game.keyString = s2 + s3 + "5";
      String reg = Game.clientCode;
      if (Game.prefix.length() > 0) {
         // The registration line names the client code, followed by the prefix in " ~(...)" when
         // one is set.
         reg = reg + " ~(" + Game.prefix + ")";
      }
      Game.signature = Game.replaceToken("X", Game.signature, Game.clientCode);
      Game.signature = Game.replaceToken("X", Game.signature, reg);
      Game.registrationText = Game.registrationText + Game.signature;

      // Check the stored key against the device serial number
      int storedKey = Game.loadInt("temp", 2, 0);
      Game.registered = false;
      // The stored key is checked only when it is non-zero. Game.registered stays false otherwise.
      if (storedKey != 0 && Game.platform == 3) {
         // Recomputes the IMEI-based number exactly as above and rewrites record 1 only when it
         // differs from Game.deviceCode. Without an IMEI, deviceCode is taken from record 1
         // instead.
         imei = DeviceInfo.getImei();
         if (imei != null) {
            String s4 = "";

            for (int i12 = 0; i12 < imei.length(); i12++) {
               switch (imei.charAt(i12)) {
                  case '0':
                  case '1':
                  case '2':
                  case '3':
                  case '4':
                  case '5':
                  case '6':
                  case '7':
                  case '8':
                  case '9':
                     s4 = s4 + imei.charAt(i12);
                  case ':':
                  case ';':
                  case '<':
                  case '=':
                  case '>':
                  case '?':
                  case '@':
                  case 'A':
                  case 'B':
                  default:
                     break;
                  case 'C':
                  case 'D':
                  case 'E':
                  case 'F':
               }
            }

            int mix = Integer.parseInt(s4.substring(s4.length() - 7)) + 80000000;
            String sx = String.valueOf(mix);
            s4 = sx.substring(0, 3) + '6' + sx.substring(3, 8);
            number = Integer.parseInt(s4, 10);
            if (Game.deviceCode != number) {
               Game.saveInt("temp", 1, number);
               Game.deviceCode = number;
            }
         } else {
            Game.deviceCode = Game.loadInt("temp", 1, 0);
         }

         if (Game.deviceCode > 0) {
            String s5 = String.valueOf(Game.deviceCode);
            String s6;
            // Drops the leading source digit and the inserted 6, recovering the seven digits the
            // number was built from: 890612345 gives 90 + 12345 = 9012345.
            long l = Integer.parseInt(s6 = s5.substring(1, 3) + s5.substring(4), 10);
            s5 = String.valueOf(l);
            if (s5.length() < 7) {
               for (int i13 = 0; i13 <= 7 - s5.length(); i13++) {
                  s5 = "0" + s5;
               }
            }

            // Adds the first seven digit values; for 9012345 that is 9+0+1+2+3+4+5 = 24.
            long x = 0L;
            x += Integer.parseInt(s5.substring(0, 1));
            x += Integer.parseInt(s5.substring(1, 2));
            x += Integer.parseInt(s5.substring(2, 3));
            x += Integer.parseInt(s5.substring(3, 4));
            x += Integer.parseInt(s5.substring(4, 5));
            x += Integer.parseInt(s5.substring(5, 6));
            x += Integer.parseInt(s5.substring(6, 7));
            // Because + binds tighter than &, mask is the low byte of x*829+673. With x = 24:
            // 24*829+673 = 20569, and 20569 & 0xff = 89.
            long mask = x * 829L + 673L & 0xffL;

            long code;
            // The same mask byte is xored into each of the low three bytes. Two 3-bit shifts then
            // multiply by 64 before the offset is added.
            code = l ^ 0x42785bL;
            code ^= mask;
            code ^= mask << 8;
            code ^= mask << 16;
            code <<= 3;
            code <<= 3;
            code += 7162L;

            String s7;
            // Keeps at most the first eight decimal digits of the code.
            if (String.valueOf(code).length() >= 8) {
               s7 = String.valueOf(code).substring(0, 8);
            } else {
               s7 = String.valueOf(code).substring(0, String.valueOf(code).length());
            }

            // Compares only characters 1 to 3, so the stored key matches when its second to fourth
            // digits equal those of the computed code. Both values need at least four digits.
            if (s7.substring(1, 4).compareTo(String.valueOf(storedKey).substring(1, 4)) == 0) {
               Game.registered = true;
            }
         }
      }

      // Reset the volume when the flag is set
      Game.skipIntro = Game.loadBoolean("options", 2, true);
      // The flag is read with default true and immediately saved as false, so later runs see false
      // unless it is set again elsewhere.
      Game.saveBoolean("options", 2, false);
      if (Game.skipIntro) {
         Game.volume = 50;
         Game.setVolume(50);
         Game.saveInt("options", 7, Game.volume);
      }

      // Release the splash images
      this.imgIntro1 = null;
      this.imgIntro2 = null;
      this.imgLogo = null;
      this.imgLogoLeft = null;
      this.imgLogoRight = null;
      this.imgSoundLogo = null;
      this.imgSoundBack = null;
      this.fadeSprite = null;
      this.soundIcons = null;
   }

   /**
    * Loads every splash image first. Any load failure prints the trace and returns before
    * Game.splash is set or run() is called, so no splash sequence plays.
    */
   public SplashScreen() {
      int demo = 0;

      try {
         this.imgIntro1 = Image.createImage("/intro1.png");
         this.imgIntro2 = Image.createImage("/intro2.png");
         // Screens up to 176x235 get the single small logo. Larger screens also get left and right
         // tiles drawn beside the big logo.
         if (Game.screenWidth <= 176 && Game.screenHeight <= 235) {
            this.imgLogo = Image.createImage("/intro_logo_small.png");
            this.largeLogo = false;
         } else {
            this.imgLogo = Image.createImage("/intro_logo_big.png");
            this.imgLogoLeft = Image.createImage("/intro_logo_big_1.png");
            this.imgLogoRight = Image.createImage("/intro_logo_big_2.png");
            this.largeLogo = true;
         }

         this.imgSoundLogo = Image.createImage("/intro_logo_sound.png");
         this.imgSoundBack = Image.createImage("/intro_back_1.png");
         Image image = Image.createImage("/intro_fadeout.png");
         // The fade strip is cut into 123x10 frames and the sound icons into 45x37 frames; paint()
         // selects these frames by index.
         this.fadeSprite = new Sprite(image, 123, 10);
         image = Image.createImage("/intro_sound_icons.png");
         this.soundIcons = new Sprite(image, 45, 37);
         demo = 0;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      // Unexpected descriptor entries switch the game to demo mode
      try {
         // Builds a descriptor property name from character codes rather than a string literal.
         int[] enc = new int[]{77, 73, 68, 108, 101, 116, 45, 49};
         String midletName = "";

         for (int i = 0; i < enc.length; i++) {
            midletName += (char) enc[i];
         }

         String midletVersion;
         if ((midletVersion = Game.midlet.getAppProperty(midletName)) != null) {
            int checkSum = 0;

            // Demo mode can follow only when the property is present. Its character-code sum must
            // then equal one of two accepted totals.
            for (int i = 0; i < midletVersion.length(); i++) {
               checkSum += midletVersion.charAt(i);
            }

            demo = checkSum != 3280 && checkSum != 3231 ? 1 : 0;

            // When the first property passes, raising the last character code by one names a
            // second property. The mere presence of that property also turns demo mode on.
            if (demo == 0) {
               enc[7]++;
               midletName = "";

               for (int i = 0; i < enc.length; i++) {
                  midletName += (char) enc[i];
               }

               if ((midletVersion = Game.midlet.getAppProperty(midletName)) != null) {
                  demo = 1;
               }
            }
         }
      } catch (Exception e) {
      }

      if (demo != 0) {
         Game.demoMode = true;
         GameCanvas.bonusReady = true;
         // Demo mode readies the bonus with a timeout that is a multiple of 25; for example, a
         // random value of 10 gives 250.
         GameCanvas.bonusTimeout = Game.random(5, 25) * 25;
      }

      // Set before run(), so they are in place for the whole splash loop, which runs on the
      // constructor's own thread.
      Game.splash = this;
      Game.gameState = 1;
      this.run();
   }

   /**
    * Records every key in lastKey and maps two key groups to keyAction. Any other key leaves
    * keyAction as it was.
    */
   protected final void handleKey(int key) {
      this.lastKey = key;
      // The left column of the keypad (1, 4, 7, *) gives one action and the right column
      // (3, 6, 9, #) the other.
      if (key == Game.bindA0
         || key == Game.bindB0
         || key == Game.keyLeft
         || key == Canvas.KEY_NUM1
         || key == Canvas.KEY_NUM4
         || key == Canvas.KEY_NUM7
         || key == Canvas.KEY_STAR
         || key == Game.bindA6
         || key == Game.bindB6) {
         this.keyAction = 1;
      } else if (key == Game.bindA1
         || key == Game.bindB1
         || key == Game.keyRight
         || key == Canvas.KEY_NUM6
         || key == Canvas.KEY_NUM3
         || key == Canvas.KEY_NUM9
         || key == Canvas.KEY_POUND
         || key == Game.bindA5
         || key == Game.bindB5) {
         this.keyAction = 2;
      }
   }

   /**
    * Clears only lastKey; keyAction keeps its last value.
    */
   protected final void clearKey() {
      this.lastKey = 0;
   }

   /**
    * Draws the current screen and also drives the state machine, so state and timer change at most
    * once per paint call.
    */
   public final void paint(Graphics g) {
      if (this.state == 0 && this.loadState > 0) {
         // loading screen while the background task runs
         g.setColor(119, 11, 0);
         // Fills the area above the bottom strip, then draws the strip image once for every x
         // position across the width.
         g.fillRect(0, 0, Game.screenWidth, Game.screenHeight - this.imgSoundBack.getHeight() + 1);

         for (int i = 0; i <= Game.screenWidth; i++) {
            g.drawImage(this.imgSoundBack, i, Game.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
         }

         g.drawImage(this.imgSoundLogo, Game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
         // Cycles the shared loading sprite through frames 0 to 5.
         this.animCounter++;
         if (this.animCounter > 5) {
            this.animCounter = 0;
         }

         Game.loadingSprite.setFrame(this.animCounter);
         Game.loadingSprite.setPosition(Game.screenWidth - Game.loadingSprite.getWidth() - 5, Game.screenHeight - Game.loadingSprite.getHeight() - 5);
         Game.loadingSprite.paint(g);
      } else if (this.state == -1) {
         // Sound choice screen
         g.setColor(119, 11, 0);
         g.fillRect(0, 0, Game.screenWidth, Game.screenHeight - this.imgSoundBack.getHeight() + 1);

         for (int i = 0; i <= Game.screenWidth; i++) {
            g.drawImage(this.imgSoundBack, i, Game.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
         }

         g.drawImage(this.imgSoundLogo, Game.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
         this.soundIcons.setFrame(0);
         this.soundIcons.setPosition(10, Game.screenHeight - this.soundIcons.getHeight() - 5);
         this.soundIcons.paint(g);
         this.soundIcons.setFrame(1);
         this.soundIcons.setPosition(Game.screenWidth - this.soundIcons.getWidth() - 9, Game.screenHeight - this.soundIcons.getHeight() - 5);
         this.soundIcons.paint(g);
         // The left group turns sound off. The right group turns it on, applies the stored volume
         // and starts intro.mid in a background task. Either way state becomes 0, and run() starts
         // the loading task on its next pass.
         if (this.keyAction == 1) {
            // user selected no sound
            Game.soundAllowed = false;
            this.state = 0;
         } else if (this.keyAction == 2) {
            // user selected sound
            Game.soundAllowed = true;
            Game.setVolume(Game.volume);
            new BackgroundTask(2, 0L, "intro.mid");
            this.state = 0;
         }
      } else {
         // advance the splash screens
         if (this.state > 2 && this.lastKey != 0 && !Game.skipIntro) {
            // Keys skip only after state 2 and only while skipIntro is false. From the hold states
            // 4, 7, 8, 11 and 12, a key jumps straight to the following fade; in other states it
            // only speeds up the timer.
            this.skipRequested = true;
            if (this.state == 4 || this.state == 7 || this.state == 8 || this.state == 11 || this.state == 12) {
               this.state++;
               this.timer = 0;
            }
         }

         g.setColor(0);
         g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

         // Draw the intro image
         switch (this.state) {
            // Intro 1 shows in states 1 to 5, intro 2 in 7 to 9 and the logo in 11 to 13. States
            // 0, 6, 10 and 14 show only black.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
               g.drawImage(this.imgIntro1, Game.screenWidth / 2, Game.screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);
               break;
            case 7:
            case 8:
            case 9:
               g.drawImage(this.imgIntro2, Game.screenWidth / 2, Game.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
               break;
            case 11:
            case 12:
            case 13:
               if (this.largeLogo && Game.screenWidth > 240) {
                  // Side tiles fill the margins beyond 240 pixels in 16-pixel steps. Width 320
                  // gives (320-240)/32 = 2, so tiles go at x 0, 16 and 32 on the left and 304, 288
                  // and 272 on the right.
                  for (int i = 0; i <= (Game.screenWidth - 240) / 32; i++) {
                     g.drawImage(this.imgLogoLeft, i << 4, Game.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                     g.drawImage(this.imgLogoRight, Game.screenWidth - 16 - (i << 4), Game.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                  }
               }

               g.drawImage(this.imgLogo, Game.screenWidth / 2, Game.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
               break;
            default:
               break;
         }

         // Draw the splash screen fade
         switch (this.state) {
            // Fade-in states use frame 4 - timer and fade-out states use frame timer. Each fade
            // state advances once timer reaches 5, so timer is 0 to 4 whenever a frame is set. At
            // the skip rate it goes 0, then 4, then 8, and the state advances.
            case 1:
               this.fadeSprite.setFrame(4 - this.timer);

               for (int i = 0; i < 2; i++) {
                  this.fadeSprite.setPosition(Game.screenWidth / 2 - this.fadeSprite.getWidth() / 2, Game.screenHeight / 2 - this.imgIntro1.getHeight() / 2 - 15 + 30 + i * 10);
                  this.fadeSprite.paint(g);
               }
            case 2:
               this.fadeSprite.setFrame(4);

               for (int ix = 0; ix < 3; ix++) {
                  this.fadeSprite.setPosition(Game.screenWidth / 2 - this.fadeSprite.getWidth() / 2, Game.screenHeight / 2 - this.imgIntro1.getHeight() / 2 - 15 + ix * 10);
                  this.fadeSprite.paint(g);
                  this.fadeSprite.paint(g);
               }
               break;
            case 3:
               this.fadeSprite.setFrame(4 - this.timer);

               for (int i = 0; i < 3; i++) {
                  this.fadeSprite.setPosition(Game.screenWidth / 2 - this.fadeSprite.getWidth() / 2, Game.screenHeight / 2 - this.imgIntro1.getHeight() / 2 - 15 + i * 10);
                  this.fadeSprite.paint(g);
               }
               break;
            case 5:
            case 9:
               this.fadeSprite.setFrame(this.timer);

               for (int i = 0; i < 7; i++) {
                  this.fadeSprite.setPosition(Game.screenWidth / 2 - this.fadeSprite.getWidth() / 2, Game.screenHeight / 2 - 40 + i * 10);
                  this.fadeSprite.paint(g);
               }
               break;
            case 7:
               this.fadeSprite.setFrame(4 - this.timer);

               for (int ix = 0; ix < 5; ix++) {
                  this.fadeSprite.setPosition(Game.screenWidth / 2 - this.fadeSprite.getWidth() / 2, Game.screenHeight / 2 - 20 + ix * 10);
                  this.fadeSprite.paint(g);
               }
               break;
            case 11:
               this.fadeSprite.setFrame(4 - this.timer);

               // Covers the whole screen with 123x10 tiles; width 240 and height 320 give columns
               // 0 and 1 and rows 0 to 32.
               for (int ix = 0; ix <= Game.screenWidth / 123; ix++) {
                  for (int j = 0; j <= Game.screenHeight / 10; j++) {
                     this.fadeSprite.setPosition(ix * 123, j * 10);
                     this.fadeSprite.paint(g);
                  }
               }
               break;
            case 13:
               this.fadeSprite.setFrame(this.timer);

               for (int ix = 0; ix <= Game.screenWidth / 123; ix++) {
                  for (int jx = 0; jx <= Game.screenHeight / 10; jx++) {
                     this.fadeSprite.setPosition(ix * 123, jx * 10);
                     this.fadeSprite.paint(g);
                  }
               }
               break;
            default:
               break;
         }

         // After a skip, each frame counts as four.
         if (!this.skipRequested) {
            this.timer++;
         } else {
            this.timer += 4;
         }
         // Frames per state at the normal rate: states 0 and 2 wait 15; the holds 4, 8 and 12 wait
         // 40, 30 and 60; state 14 waits 10; all others wait 5. Returning leaves state unchanged,
         // while break advances it.
         switch (this.state) {
            case 0:
               if (this.timer >= 15) {
                  break;
               }

               return;
            case 1:
               if (this.timer >= 5) {
                  break;
               }

               return;
            case 2:
               if (this.timer >= 15) {
                  break;
               }

               return;
            case 3:
               if (this.timer >= 5) {
                  break;
               }

               return;
            case 4:
               if (this.timer >= 40) {
                  break;
               }

               return;
            case 5:
               if (this.timer >= 5) {
                  break;
               }

               return;
            case 6:
               // A skip during the black gap after an intro image jumps straight to the logo
               // fade-in at state 11.
               if (this.skipRequested) {
                  this.state = 11;
                  this.timer = 0;
                  return;
               }
               if (this.timer < 15) {
                  if (this.timer < 5) {
                     return;
                  }
                  break;
               }
               break;
            case 7:
               if (this.timer >= 5) {
                  break;
               }

               return;
            case 8:
               if (this.timer >= 30) {
                  break;
               }

               return;
            case 9:
               if (this.timer >= 5) {
                  break;
               }

               return;
            case 10:
               if (this.skipRequested) {
                  this.state = 11;
                  this.timer = 0;
                  return;
               }
               if (this.timer < 10) {
                  if (this.timer < 5) {
                     return;
                  }
                  break;
               }
               break;
            case 11:
               if (this.timer >= 5) {
                  break;
               }

               return;
            case 12:
               if (this.timer >= 60) {
                  break;
               }

               return;
            case 13:
               if (this.timer >= 5) {
                  break;
               }

               return;
            case 14:
               // The last black screen ends at once on a skip, and moving past 14 ends run()'s
               // loop.
               if (this.timer >= 10 || this.skipRequested) {
                  break;
               }

               return;
            default:
               return;
         }

         this.state++;
         this.timer = 0;
      }
   }

}
