/*
 * Reads the "saves" record store into two parallel label arrays, a title line and a stats line per
 * slot, and treats record 20 as a special slot. Key presses on that slot list either load a level,
 * save into a slot, or open a two-item choice list. The class also draws a centred main-menu list
 * and a settings screen with two bevelled input fields, an option row and an on-screen keyboard
 * marker. The marker glides from curX/curY toward the target that layoutCursor computes. Much of
 * the drawing reads Game.lastTextWidth right after a Game.drawText call, so the order of draws and
 * reads matters.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

   public static boolean active = true;
   public static long startTime = 0L;
   public static int difficulty = 3;
   public static int counter = 0;
   public static int focusedField = -1;
   public static boolean needsRedraw = false;
   private static boolean loadingDone = false;
   public static int counter2 = 0;
   /**
    * Holds the 1-based slot number of the entry last opened with left or right in handleKeyPress.
    */
   private static int lastKey = -1;
   /**
    * While non-null, the settings screen hides its two corner icons.
    */
   private static HttpFetcher activeDialog;
   private String baseUrl;
   private static String emptyUrl = "http://www.game.example/online/ver2/empty.php";
   private String login = "";
   private String password2 = "";
   private int optionIndex = 0;
   private boolean gameOver = false;
   private boolean levelComplete = false;
   private boolean responseReady = false;
   private String infoTab = "info";
   private int cursorPos;
   private boolean editing = false;
   private int bulletCount = 0;
   private boolean bonusActive;
   private int curX;
   private int curY;
   private int targetX;
   private int targetY;
   private int stepX;
   private int stepY;
   private int cursor;
   private static boolean coinsAwarded = false;
   /**
    * Passed to Game.drawTitleBar as the main menu's title text.
    */
   private static String lastUrl = "";
   /**
    * Twenty slot titles at indices 0 to 19, for records 1 to 20, plus a last entry at index 20
    * that handleKeyPress hands to advanceState instead of treating as a slot.
    */
   private String[] helpItems2 = new String[]{Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.overflowSlotText};
   /**
    * Stats line for each entry, kept parallel to helpItems2 and filled by loadSaveSlots.
    */
   private String[] emptyLabels = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
   /**
    * The two-item list that handleKeyPress switches activeItems to when left or right is pressed
    * on a filled slot.
    */
   public String[] helpLabels = new String[]{Game.slotChoiceFirstText, Game.slotChoiceSecondText};
   public String[] choiceLabels = new String[]{Game.choiceFirstText, Game.choiceSecondText};
   /**
    * Selected row in the slot list and the main menu; -1 means no row is selected yet.
    */
   public int cursor2 = 0;
   public int confirmState = 0;
   private int pressedItem = 0;
   public int nextScreen = 0;
   public String[] currentLabels = mainMenuLabels;
   public String[] activeItems = mainMenuLabels;
   /**
    * Vertical scroll offset passed with panelHeight to Game.drawScrollPanel and Game.drawTitleBar.
    */
   public int scrollY = 0;
   private int topY = 0;
   private int bottomY = 0;
   /**
    * Screen y of the selected main-menu row, recorded while that row is drawn.
    */
   public int cursorLineY = 0;
   public int baseX = 0;
   public int panelHeight = 0;

   /**
    * Returns 19 when record 20 holds data, otherwise -1, and also -1 when the store cannot be
    * opened. With keepTitles true, only the stats lines are rebuilt and the titles of filled
    * records are left as they were.
    */
   private byte loadSaveSlots(boolean keepTitles) {
      byte lastSlot = -1;
      Game.prepareStorage();
      RecordStore store;
      try {
         store = RecordStore.openRecordStore("saves", true);
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }

      // Only the twenty slot titles are reset; the last entry at index 20 keeps its text.
      if(!keepTitles) {
         for(int i = 0; i < 20; ++i) {
            this.helpItems2[i] = Game.emptySlotText;
         }
      }

      try {
         for(int i = 0; i < this.emptyLabels.length; ++i) {
            this.emptyLabels[i] = "";
         }

         boolean found = false;
         int numRecords = store.getNumRecords();

         // Record IDs start at 1, so record n fills index n-1 of both arrays.
         for(int recordId = 1; recordId <= numRecords; ++recordId) {
            int recordSize;
            if((recordSize = store.getRecordSize(recordId)) > 0) {
               ByteArrayInputStream byteStream;
               DataInputStream in = new DataInputStream(byteStream = new ByteArrayInputStream(store.getRecord(recordId)));

               boolean legacyFormat;
               int saveVersion;
               try {
                  String header;
                  // A versioned record starts with a UTF string such as save_version=1. A missing
                  // prefix or any read or parse failure sends the record down the legacy path.
                  if((header = in.readUTF()) == null || !header.startsWith("save_version=")) {
                     throw new Exception();
                  }

                  legacyFormat = false;
                  saveVersion = Integer.parseInt(Game.extractValue("save_version=", header, 0), 10);
               } catch (Exception e) {
                  // records without a version header use the old layout
                  legacyFormat = true;
                  saveVersion = 0;
                  // The stream wraps a ByteArrayInputStream whose mark sits at position 0, so
                  // reset rewinds to the first byte for the legacy read.
                  in.reset();
               }

               String scoreText = "";
               int level = 0;
               int cValue = 0;
               int pValue = 0;
               int sValue = 0;
               int timeValue = 0;
               // Any version other than 1 reads nothing more, so that record shows level 0 and
               // zero stats but still counts as found.
               if(saveVersion == 1) {
                  int score = in.readInt();
                  level = in.readInt();
                  if(Game.verbosity > 1) {
                     scoreText = new StringBuffer().append(Game.scoreLabel).append(": ").append(String.valueOf(Math.abs(score))).append("  ").toString();
                  }

                  cValue = in.readInt();
                  pValue = in.readInt();
                  sValue = in.readInt();
                  in.readInt();
                  // The skipped block is 44 + 2*nameChars.length + 2*unitNames.length + 12 bytes.
                  // For example, 10 and 5 entries give 44+20+10+12 = 86 bytes before the time
                  // value.
                  in.skip(44 + (Game.nameChars.length << 1) + (Game.unitNames.length << 1) + 12);
                  timeValue = in.readInt();
               } else if(legacyFormat) {
                  int score;
                  // A legacy first int of zero or less is a score followed by the level. For
                  // example, -1500 gives the text "Score: 1500" when verbosity is above 1. A
                  // positive first int, such as 7, is the level itself and carries no score.
                  if((score = in.readInt()) <= 0) {
                     level = in.readInt();
                     if(Game.verbosity > 1) {
                        scoreText = new StringBuffer().append(Game.scoreLabel).append(": ").append(String.valueOf(Math.abs(score))).append("  ").toString();
                     }
                  } else {
                     level = score;
                     scoreText = "";
                  }

                  cValue = in.readInt();
                  pValue = in.readInt();
                  sValue = in.readInt();
                  in.readInt();
                  timeValue = 0;

                  // Older legacy records may end before the time field. The read then fails here,
                  // timeValue stays 0 and the stats line omits the time.
                  try {
                     in.skip(44 + (Game.nameChars.length << 1) + (Game.unitNames.length << 1) + 12);
                     timeValue = in.readInt();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               if(recordId != 20) {
                  if(!keepTitles) {
                     if(this.getWidth() <= 144) {
                        this.helpItems2[recordId - 1] = new StringBuffer().append(scoreText).append(Game.levelLabel).append(": ").append(level).append("").toString();
                     } else {
                        this.helpItems2[recordId - 1] = new StringBuffer().append(scoreText).append(Game.levelLabel).append(": ").append(level).append("").toString();
                     }
                  }
               } else {
                  // the twentieth record is the special slot
                  if(!keepTitles) {
                     // The special slot never shows a level below 1. On screens 144 px wide or
                     // less it uses the shorter bracketed form.
                     if(level < 1) {
                        level = 1;
                     }

                     if(this.getWidth() <= 144) {
                        this.helpItems2[recordId - 1] = new StringBuffer().append("[").append(Game.slotLabel).append(" ").append(level).append("]").toString();
                     } else {
                        this.helpItems2[recordId - 1] = new StringBuffer().append("[").append(Game.slotLabel).append("] ").append(Game.levelWord).append(": ").append(level).toString();
                     }
                  }

                  lastSlot = (byte)(recordId - 1);
               }

               // Screens 170 px wide or less drop the ^p value. A time is appended only when it is
               // above 1.
               if(this.getWidth() <= 170) {
                  this.emptyLabels[recordId - 1] = new StringBuffer().append("#C").append(String.valueOf(cValue)).append("  ").append("#S").append(String.valueOf(sValue)).toString();
                  if(timeValue > 1) {
                     this.emptyLabels[recordId - 1] = new StringBuffer().append(this.emptyLabels[recordId - 1]).append("  ^L").append(Game.formatTime(timeValue, false)).toString();
                  }
               } else {
                  this.emptyLabels[recordId - 1] = new StringBuffer().append("#C").append(String.valueOf(cValue)).append("  ").append("#S").append(String.valueOf(sValue)).append("  ").append("^p").append(String.valueOf(pValue)).toString();
                  if(timeValue > 1) {
                     this.emptyLabels[recordId - 1] = new StringBuffer().append(this.emptyLabels[recordId - 1]).append("  ^L").append(Game.formatTime(timeValue, false)).toString();
                  }
               }

               found = true;
               in.close();
               byteStream.close();
            } else {
               // Zero-size records blank both lines even when keepTitles is true.
               this.helpItems2[recordId - 1] = Game.emptySlotText;
               this.emptyLabels[recordId - 1] = "";
            }
         }

         store.closeRecordStore();
         // When no record holds data, including an empty store, every stats line, index 20
         // included, shows noSaveText.
         if(!found) {
            for(int i = 0; i < this.emptyLabels.length; ++i) {
               this.emptyLabels[i] = Game.noSaveText;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return lastSlot;
   }

   /**
    * Returns -1 when a branch acts on the key or advanceState reports -1, and 0 when the key
    * changes nothing here.
    */
   private int handleKeyPress(int keyCode, boolean saveMode) {
      // navigate runs before cursor2 is read, so any cursor change it makes applies to the
      // decision below.
      this.navigate(keyCode, true);
      int gameAction = this.getGameAction(keyCode);
      // Game action 8 is Canvas.FIRE. The three game key codes are accepted as the same select
      // action.
      if(gameAction == 8 || keyCode == Game.keyFire || keyCode == Game.keyCancel || keyCode == Game.keyConfirm) {
         if(this.cursor2 == 20) {
            if(this.advanceState() == -1) {
               return -1;
            }
         } else if(!saveMode) {
            if(this.helpItems2[this.cursor2].indexOf(Game.emptySlotText) == -1) {
               Game.selectLevel(this.cursor2 + 1);
               Game.gameState.pendingFlag = true;
               Game.stateManager.enterState(Game.gameState.pendingLevel, false, true, false);
               return -1;
            }
         } else if(Game.gameState != null) {
            // Saves into slot cursor2+1, then reloads the titles so the list shows the new save
            // before advanceState moves on.
            Game.startSlot(this.cursor2 + 1);
            this.loadSaveSlots(false);
            if(this.advanceState() == -1) {
               return -1;
            }
         }
      } else if(keyCode == Game.keyLeft || keyCode == Game.keyRight) {
         if(this.cursor2 == 20) {
            if(this.advanceState() == -1) {
               return -1;
            }
         } else if(this.cursor2 < 19 && this.helpItems2[this.cursor2].indexOf(Game.emptySlotText) == -1) {
            this.nextScreen = 28;
            this.pressedItem = this.cursor2;
            this.confirmState = 1;
            this.activeItems = this.helpLabels;
            this.baseX = -176;
            lastKey = this.cursor2 + 1;
            return -1;
         }
      }

      return 0;
   }

   private void drawMainMenu(Graphics g) {
      int frameTop;
      // The frame is seven text lines plus 3 px tall. Its top edge positions both the scroll panel
      // and the title bar.
      Game.drawScrollPanel(frameTop = Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true), g, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
      int titleBottom = Game.drawTitleBar(lastUrl, g, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, frameTop, true, false, false);
      this.topY = titleBottom + 90;
      this.bottomY = titleBottom + Game.lineHeight + 14;
      // With nothing selected, the first row is chosen once the layout fits above the bottom 5 px.
      // Otherwise cursorLineY parks just under the top margin.
      if(this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
         this.cursor2 = 0;
      }

      if(this.cursor2 == -1) {
         this.cursorLineY = Game.topMargin + 5;
      }

      int y = titleBottom + 14 + 20;

      for(int i = 0; i < this.currentLabels.length; ++i) {
         // Empty labels take no vertical space, but the remaining rows keep their indices, so
         // cursor2 still matches currentLabels.
         if(!this.currentLabels[i].equals("")) {
            Game.drawText(this.currentLabels[i], g, 0, this.getWidth() / 2, y, i == this.cursor2?0:1, false, true);
            if(i == this.cursor2) {
               this.cursorLineY = y;
            }

            y += Game.lineHeight;
         }
      }

      if(BusyIndicator.visible) {
         // The arrow animates at half the frame rate. Setting repaintNeeded keeps frames coming
         // while the busy indicator is visible.
         Game.arrowSprite.setFrame(Game.frameCount / 2);
         Game.arrowSprite.setPosition(this.getWidth() - 25, this.getHeight() - 22);
         Game.arrowSprite.paint(g);
         Game.repaintNeeded = true;
      } else if(!coinsAwarded) {
         Game.iconSprite.setFrame(21);
         Game.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
         Game.iconSprite.paint(g);
      }

   }

   // Works out where the marker moves to for the key at cursorPos and its step per frame.
   private void layoutCursor() {
      // Screens under 200 px tall place the keyboard image 5 px lower, instead of 10 px above the
      // bottom edge. The same base is used when drawing it in drawSettingsScreen.
      byte margin = 10;
      if(this.getHeight() < 200) {
         margin = -5;
      }

      int y = this.getHeight() - Game.selectorSprite.getHeight() - margin;
      int left = this.getWidth() / 2 - Game.selectorSprite.getWidth() / 2;
      int x = left;
      this.cursor = 0;
      // Keys lie in rows 13 px apart: 1-10, 11-20, 21-29 shifted 3 px, and 31-38 shifted 6 px. For
      // example, 24 lands at left+42, 39 px below the base.
      if(this.cursorPos >= 1 && this.cursorPos <= 10) {
         x = left + (this.cursorPos - 1) * 13;
         y += 13;
      } else if(this.cursorPos >= 11 && this.cursorPos <= 20) {
         x = left + (this.cursorPos - 11) * 13;
         y += 26;
      } else if(this.cursorPos >= 21 && this.cursorPos <= 29) {
         x = left + (this.cursorPos - 21) * 13 + 3;
         y += 39;
      } else if(this.cursorPos >= 31 && this.cursorPos <= 38) {
         x = left + (this.cursorPos - 31) * 13 + 6;
         y += 52;
      } else if(this.cursorPos == 30) {
         x = left + 104 + 7;
         y += 39;
         this.cursor = 3;
      } else if(this.cursorPos == 39) {
         x = left + (this.cursorPos - 36) * 13;
         y += 66;
         this.cursor = 1;
      } else if(this.cursorPos == 0) {
         x = left + 104;
         y += -1;
         this.cursor = 2;
      }

      this.targetX = x - 4;
      this.targetY = y - 1;
      // Each step is one third of the remaining distance, truncated. For example, curX 100 and
      // targetX 40 give 20 px per step, and a gap under 3 px gives a step of 0.
      this.stepX = Math.abs(this.curX - this.targetX) / 3;
      this.stepY = Math.abs(this.curY - this.targetY) / 3;
   }

   private void drawSettingsScreen(Graphics g) {
      boolean bonus = this.bonusActive;
      // Row style 0 marks the focused row (bulletCount 0, 1 or 2) and style 1 the others.
      // labelWidth keeps the wider of the first two labels, so both fields start at the same x.
      Game.drawText(new StringBuffer().append(Game.labelPlayer).append(":").toString(), g, this.getWidth(), 10, 30, this.bulletCount == 0?0:1, false, false);
      int labelWidth = Game.lastTextWidth;
      Game.drawText(new StringBuffer().append(Game.labelScore).append(":").toString(), g, this.getWidth(), 10, 50, this.bulletCount == 1?0:1, false, false);
      if(labelWidth < Game.lastTextWidth) {
         labelWidth = Game.lastTextWidth;
      }

      // In bonus mode the help row is hidden, and the info text moves up from y 97 to 77 to take
      // its place.
      if(!bonus) {
         Game.drawText(new StringBuffer().append(Game.labelHelp).append(":").toString(), g, this.getWidth(), 10, 70, this.bulletCount == 2?0:1, false, false);
         if(this.responseReady) {
            int infoX = 10;
            // When infoTab equals either info label, an animated arrow is drawn and the text
            // shifts 24 px right to clear it.
            if(this.infoTab.compareTo(Game.labelInfoA) == 0 || this.infoTab.compareTo(Game.labelInfoB) == 0) {
               infoX = infoX + 24;
               Game.arrowSprite.setFrame(Game.frameCount / 2);
               Game.arrowSprite.setPosition(10, 92);
               Game.arrowSprite.paint(g);
               Game.repaintNeeded = true;
            }

            Game.drawText(this.infoTab, g, this.getWidth(), infoX, 97, 0, false, false);
         }
      } else if(this.responseReady) {
         int infoX = 10;
         if(this.infoTab.compareTo(Game.labelInfoA) == 0 || this.infoTab.compareTo(Game.labelInfoB) == 0) {
            infoX = infoX + 24;
            Game.arrowSprite.setFrame(Game.frameCount / 2);
            Game.arrowSprite.setPosition(10, 72);
            Game.arrowSprite.paint(g);
            Game.repaintNeeded = true;
         }

         Game.drawText(this.infoTab, g, this.getWidth(), infoX, 77, 0, false, false);
      }

      String title;
      if(bonus) {
         title = new StringBuffer().append(Game.labelCoins).append(":").toString();
      } else {
         title = Game.labelEmpty;
      }

      Game.drawText(title, g, 240, 10, 10, 2, false, false);
      // Each field runs from just past the widest label to 25 px before the right edge. That gap
      // holds the status icons drawn at fieldX+fieldWidth+4.
      int fieldX = labelWidth + 10;
      int fieldWidth = this.getWidth() - 25 - fieldX;
      if(this.bulletCount == 0) {
         g.setColor(140, 40, 40);
      } else {
         g.setColor(100, 0, 0);
      }

      g.fillRect(fieldX, 28, fieldWidth, 14);
      if(this.bulletCount == 1) {
         g.setColor(140, 40, 40);
      } else {
         g.setColor(100, 0, 0);
      }

      g.fillRect(fieldX, 48, fieldWidth, 14);
      if(this.bulletCount == 0) {
         g.setColor(170, 70, 70);
      } else {
         g.setColor(130, 30, 30);
      }

      // The light top and left lines and the dark right and bottom lines give the fields a bevel.
      // The focused field is drawn in brighter shades.
      g.drawLine(fieldX, 28, fieldX + fieldWidth, 28);
      g.drawLine(fieldX, 28, fieldX, 42);
      if(this.bulletCount == 1) {
         g.setColor(170, 70, 70);
      } else {
         g.setColor(130, 30, 30);
      }

      g.drawLine(fieldX, 48, fieldX + fieldWidth, 48);
      g.drawLine(fieldX, 48, fieldX, 62);
      g.setColor(40, 0, 0);
      g.drawLine(fieldX + fieldWidth, 28, fieldX + fieldWidth, 42);
      g.drawLine(fieldX, 42, fieldX + fieldWidth, 42);
      g.drawLine(fieldX + fieldWidth, 48, fieldX + fieldWidth, 62);
      g.drawLine(fieldX, 62, fieldX + fieldWidth, 62);
      // Cleared so a width left over from drawing the labels is not taken as the login text's
      // extent.
      Game.lastTextWidth = 0;
      String loginText = this.login;
      if(loginText.length() > 0) {
         // Only the displayed copy gets a capital first letter; login itself is not changed.
         loginText = new StringBuffer().append(loginText.substring(0, 1).toUpperCase()).append(loginText.substring(1)).toString();
         Game.clipText = true;
         Game.drawText(loginText, g, this.getWidth(), fieldX + 2, 30, 0, false, false);
         // cut the front of a text that does not fit into the field
         if(Game.lastTextWidth > fieldX + fieldWidth - 3 && Game.lastTextWidth > 30) {
            // First guess drops about one character per 5 px of overflow. For example, a right
            // edge of 160 and a text extent of 190 drop (190+7-160)/5 = 7 characters. The loop
            // then trims one more character per pass until the "..."-prefixed text ends before
            // fieldX+fieldWidth-3.
            String tail = loginText.substring((Game.lastTextWidth + 7 - (fieldX + fieldWidth)) / 5);
            Game.clipText = true;
            Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 30, 0, false, false);

            while(Game.lastTextWidth > fieldX + fieldWidth - 3) {
               Game.clipText = true;
               Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 30, 0, false, false);
               tail = tail.substring(1);
            }

            loginText = new StringBuffer().append("...").append(tail).toString();
         }
      }

      Game.drawText(loginText, g, this.getWidth(), fieldX + 2, 30, 0, false, false);
      // The login text's extent is kept for placing the caret later.
      int loginEnd = Game.lastTextWidth;
      Game.lastTextWidth = 0;
      // The password is shown in plain text only while it is focused and being edited. Otherwise a
      // fixed five-dot mask stands in for any non-empty password, so its length is not shown.
      if(this.bulletCount == 1 && this.editing) {
         String passwordText = this.password2;
         if(passwordText.length() > 0) {
            Game.clipText = true;
            Game.drawText(passwordText, g, this.getWidth(), fieldX + 2, 50, 0, false, false);
            if(Game.lastTextWidth > fieldX + fieldWidth - 3 && Game.lastTextWidth > 30) {
               String tail = passwordText.substring((Game.lastTextWidth + 7 - (fieldX + fieldWidth)) / 5);
               Game.clipText = true;
               Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 50, 0, false, false);

               while(Game.lastTextWidth > fieldX + fieldWidth - 3) {
                  Game.clipText = true;
                  Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 50, 0, false, false);
                  tail = tail.substring(1);
               }

               passwordText = new StringBuffer().append("...").append(tail).toString();
            }
         }

         Game.drawText(passwordText, g, this.getWidth(), fieldX + 2, 50, 0, false, false);
      } else {
         String mask = ".....";
         if(this.password2.length() == 0) {
            mask = "";
         }

         Game.drawText(mask, g, this.getWidth(), fieldX + 2, 50, 0, false, false);
      }

      int passwordEnd = Game.lastTextWidth;
      // Outside bonus mode, each non-empty field gets an icon: frame 30 or 31, chosen by gameOver
      // for the login field and by levelComplete for the password field.
      if(this.login.length() > 0 && !bonus) {
         if(this.gameOver) {
            Game.iconSprite.setFrame(30);
         } else {
            Game.iconSprite.setFrame(31);
         }

         Game.iconSprite.setPosition(fieldX + fieldWidth + 4, 24);
         Game.iconSprite.paint(g);
      }

      if(this.password2.length() > 0 && !bonus) {
         if(this.levelComplete) {
            Game.iconSprite.setFrame(30);
         } else {
            Game.iconSprite.setFrame(31);
         }

         Game.iconSprite.setPosition(fieldX + fieldWidth + 4, 44);
         Game.iconSprite.paint(g);
      }

      if(!bonus) {
         String optionText;
         // optionIndex 0 shows labelBack and 1 shows labelNext. Every other value shows labelPrev.
         if(this.optionIndex == 0) {
            optionText = Game.labelBack;
         } else if(this.optionIndex == 1) {
            optionText = Game.labelNext;
         } else {
            optionText = Game.labelPrev;
         }

         Game.drawText(optionText, g, this.getWidth(), fieldX, 70, this.bulletCount == 2?0:1, false, false);
      }

      if(this.editing) {
         int margin = 10;
         if(this.getHeight() < 200) {
            margin = -5;
         }

         // Uses the same base position as layoutCursor, so the marker's targets line up with the
         // keyboard image.
         int selectorY = this.getHeight() - Game.selectorSprite.getHeight() - margin;
         int selectorX = this.getWidth() / 2 - Game.selectorSprite.getWidth() / 2;
         Game.selectorSprite.setFrame(0);
         Game.selectorSprite.setPosition(selectorX, selectorY);
         Game.selectorSprite.paint(g);
         Game.markerSprite.setFrame(this.cursor);
         Game.markerSprite.setPosition(this.curX, this.curY);
         Game.markerSprite.paint(g);
      }

      if(this.editing) {
         // text caret after the edited field's text
         int caretY = 30;
         int textEnd = loginEnd;
         if(this.bulletCount == 1) {
            caretY = 50;
            textEnd = passwordEnd;
         }

         // A non-zero text end is used as an absolute x for the caret. An empty field puts the
         // caret at fieldX+1 instead.
         if(textEnd > 0) {
            fieldX = 0;
         }

         // 16777215 is 0xFFFFFF, white, so the caret is a 4 by 10 px white block.
         g.setColor(16777215);
         g.fillRect(fieldX + textEnd + 1, caretY, 4, 10);
      }

      // The bottom-right icon needs both flags set, and neither editing nor a dialog in progress.
      if(this.levelComplete && this.gameOver && !this.editing && activeDialog == null) {
         Game.iconSprite.setFrame(2);
         Game.iconSprite.setPosition(this.getWidth() - 21, this.getHeight() - 21);
         Game.iconSprite.paint(g);
      }

      if(!this.editing && activeDialog == null) {
         Game.iconSprite.setFrame(3);
         Game.iconSprite.setPosition(3, this.getHeight() - 20);
         Game.iconSprite.paint(g);
      }

   }

}
