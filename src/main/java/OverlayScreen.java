/*
 * Full-screen numeric entry screen with three modes: free number entry starting with "+", an
 * eight-digit unlock code, and a five-digit coupon code. keyPressed edits input from digit keys
 * or, until a digit key is first used, from an arrow-key spinner tracked by cursor, and calls
 * submit on confirm or back keys. paint draws the prompt, boxes and icons from input and stage. In
 * code mode submit checks the code and moves stage from 0 to 1 (accepted) or 2 (rejected); a later
 * call hands the display back to the previous GameCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class OverlayScreen extends Canvas {
    /**
     * Screen to return to; submit switches back only when it is a GameCanvas.
     */
    private Displayable previous;
    private String input = "";
    /**
     * codeMode picks code entry over free number entry; longCode then picks the five-digit coupon
     * over the eight-digit unlock code.
     */
    private boolean codeMode = false, longCode = false;
    /**
     * 0 while a code is being typed, 1 once accepted, 2 once rejected; only code mode leaves 0.
     */
    private int stage = 0;
    /**
     * Digit the arrow-key spinner currently shows, or -1 when none. submit also uses it as its
     * loop index over the IMEI string.
     */
    private int cursor = -1;
    /**
     * Highest digit the spinner reaches before wrapping to 0.
     */
    private byte maxIndex = 9;
    private byte digitIndex = 0;
    
    /**
     * Makes itself the current display at once, so creating it is enough to show it.
     */
    public OverlayScreen(Displayable previous, boolean codeMode, boolean longCode) {
        setFullScreenMode(true);
        Game.display.setCurrent(this);
        this.codeMode = codeMode;
        this.longCode = longCode;
        stage = 0;
        System.gc();
        
        if(!codeMode) {
            // Free entry starts with "+", which the spinner and delete keys treat as a non-digit.
            input = "+";
        } else {
            input = "";
        }
        
        this.previous = previous;
        
        repaint();
    }
    
    public final void paint(Graphics g) {
        int tileY = Game.lineHeight*7+3;
        Game.drawFrame(g, tileY, getWidth(), getHeight(), true, false, true);
        
        if(!codeMode) {
            
            // The confirm icon (frame 2, bottom right) appears once input has four characters, the
            // minimum keyPressed needs before a confirm key submits. The back icon (frame 3,
            // bottom left) is always drawn in this mode.
            if (input.length() >= 4) {
                Game.iconSprite.setFrame(2);
                Game.iconSprite.setPosition(getWidth()-22, getHeight()-20);
                Game.iconSprite.paint(g);
            }
            
            Game.iconSprite.setFrame(3);
            Game.iconSprite.setPosition(3, getHeight()-20);
            Game.iconSprite.paint(g);
            
            Game.drawText(Game.numberPromptText, g, getWidth()-15, getWidth()/2, getHeight()/2+20-4*Game.lineHeight-5, 1, true, true);
            
            Game.drawInputText(input, getWidth(), g, 10, getHeight()/2+20, Game.numericKeysUsed);
        } else {
            // After a code check only the result text and one icon are drawn: confirm when
            // accepted, back when rejected.
            if(stage == 1) {
                Game.iconSprite.setFrame(2);
                Game.iconSprite.setPosition(getWidth()-22, getHeight()-20);
                Game.iconSprite.paint(g);
                
                Game.drawText(Game.codeAcceptedText, g, getWidth()-15, getWidth()/2, getHeight()/2-Game.lineHeight, 1, true, true);
            } else if(stage == 2) {
                Game.iconSprite.setFrame(3);
                Game.iconSprite.setPosition(3, getHeight()-20);
                Game.iconSprite.paint(g);
                
                Game.drawText(Game.codeRejectedText, g, getWidth()-15, getWidth()/2, getHeight()/2-Game.lineHeight, 1, true, true);
            } else {
                // Confirm icon only at the exact code length, the same test keyPressed uses before
                // submitting.
                if((input.length() == 8 && !longCode) || (input.length() == 5 && longCode)) {
                    Game.iconSprite.setFrame(2);
                    Game.iconSprite.setPosition(getWidth()-22, getHeight()-20);
                    Game.iconSprite.paint(g);
                }
                
                Game.iconSprite.setFrame(3);
                Game.iconSprite.setPosition(3, getHeight()-20);
                Game.iconSprite.paint(g);
                
                String draw = input;
                
                
                
                // The unlock code is split into two groups of four by inserting two spaces after
                // the fourth digit, so each half sits over one of the boxes below. For example,
                // "123456" is drawn as "1234  56".
                if(!longCode) {
                    if(draw.length() == 4) {
                          draw = draw.substring(0, 4) + "  ";
                    
                
                
                    } else if(draw.length() > 4) {
                          draw = draw.substring(0, 4) +
                              "  "
                                  +draw.substring(4, draw.length());
                    
                
                
                    }
                }
                
                if(!longCode) {
                  Game.drawText(Game.unlockCodePromptText, g, getWidth()-15, getWidth()/2, getHeight()/2+20-3*Game.lineHeight-5, 1, true, true);
                    
                
                
                }
                
                // Each box is 40 by 14 pixels. The left box spans w/2-42 to w/2-2 and the right
                // one starts at w/2+6, leaving an 8-pixel gap at the centre.
                if(!longCode) {
                    //two boxes of four digits each
                    g.setColor(100, 0, 0);
                    g.fillRect((getWidth()/2-36-6), getHeight()/2+20-4, 5*8, 14);    
                    g.fillRect((getWidth()/2+6), getHeight()/2+20-4, 5*8, 14);    
                    
                
                
                    // Lighter lines on the top and left edges and darker ones on the bottom and
                    // right give each box a bevelled look.
                    g.setColor(130, 30, 30);
                    g.drawLine((getWidth()/2-36-6), getHeight()/2+20-4, (getWidth()/2-36-6)+5*8, getHeight()/2+20-4);
                    g.drawLine((getWidth()/2-36-6), getHeight()/2+20-4, (getWidth()/2-36-6), getHeight()/2+20-4+14);
                    g.drawLine((getWidth()/2+6), getHeight()/2+20-4, (getWidth()/2+6)+5*8, getHeight()/2+20-4);
                    g.drawLine((getWidth()/2+6), getHeight()/2+20-4, (getWidth()/2+6), getHeight()/2+20-4+14);
                    
                
                
                    
                    
                    
                    g.setColor(45, 0, 0);
                    g.drawLine((getWidth()/2-36-6)+5*8, getHeight()/2+20-4+14, (getWidth()/2-36-6)+5*8, getHeight()/2+20-4);
                    g.drawLine((getWidth()/2-36-6)+5*8, getHeight()/2+20-4+14, (getWidth()/2-36-6), getHeight()/2+20-4+14);
                    g.drawLine((getWidth()/2+6+5*8), getHeight()/2+20-4+14, (getWidth()/2+6)+5*8, getHeight()/2+20-4);
                    g.drawLine((getWidth()/2+6+5*8), getHeight()/2+20-4+14, (getWidth()/2+6), getHeight()/2+20-4+14);
                    
                
                // The last flag is true only when digit keys have been used and fewer than eight
                // digits are typed.
                Game.drawInputText(draw, getWidth(), g, getWidth()/2-38, getHeight()/2+20, Game.numericKeysUsed ? input.length() < 8 : false);
                } else {
                    
                    // Coupon entry uses one 46-pixel box, and it and the text are shifted 19
                    // pixels right of the unlock layout.
                    Game.drawText(Game.couponPromptText, g, getWidth()-15, getWidth()/2, getHeight()/2+20-3*Game.lineHeight-5, 1, true, true);
                    
                    g.setColor(100, 0, 0);
                    g.fillRect((getWidth()/2-36-6+19), getHeight()/2+20-4, 46, 14);    
                            
                    
                
                
                    
                            g.setColor(130, 30, 30);
                    g.drawLine((getWidth()/2-36-6+19), getHeight()/2+20-4, (getWidth()/2-36-6+46+19), getHeight()/2+20-4);
                    g.drawLine((getWidth()/2-36-6+19), getHeight()/2+20-4, (getWidth()/2-36-6+19), getHeight()/2+20-4+14);    
                    
                
                
                    
                    
                    
                    
                    g.setColor(45, 0, 0);
                    g.drawLine((getWidth()/2-36-6+46+19), getHeight()/2+20-4+14, (getWidth()/2-36-6+46+19), getHeight()/2+20-4);
                    g.drawLine((getWidth()/2-36-6+46+19), getHeight()/2+20-4+14, (getWidth()/2-36-6+19), getHeight()/2+20-4+14);    
                    
                
                
                    
                    
                    Game.drawInputText(draw, getWidth(), g, getWidth()/2-38+19, getHeight()/2+20, Game.numericKeysUsed ? input.length() < 5 : false);
                }
                
            

            
        }
    }
}
    
    /**
     * Leaves or checks the input depending on mode and stage. keyPressed calls it, and after an
     * accepted coupon it calls itself once more.
     */
    private void submit() {
        if(!this.codeMode) {
            // Free entry: input longer than two characters ("+" plus at least two more) goes to a
            // BackgroundTask of type 6, then the previous GameCanvas is shown again. Shorter input
            // only switches back.
            if(previous instanceof GameCanvas) {
                 if(input.length() > 2) {
                    new BackgroundTask(6, 0L, input);
                    
                
                 }
                GameCanvas canvas = (GameCanvas)previous;  
                Game.display.setCurrent(canvas);
            
        }
        } else {
            if(stage == 0) {
                
                
                // Only a code of exact length is checked. Any other length at stage 0 falls to the
                // else-if below and returns to the previous canvas unchecked.
                if((!longCode && input.length() == 8) || (longCode && input.length() == 5)) {
                    boolean valid = false;
                    // Only digits can be typed in code mode, and eight digits fit in an int, so
                    // this parse cannot overflow.
                    int codes = Integer.parseInt(input);
                    if(longCode) {
                  
                    // Coupon: the stored code list is reloaded, and the typed number written in
                    // base 30 must occur somewhere in it. For example, 12345 becomes "dlf" (13*900
                    // + 21*30 + 15). An empty list rejects every code.
                    if(!(Game.couponCodes = Game.loadString("temp", 3, "")).equals("")) {
                    String repId = Integer.toString(codes, 30);
                    if(Game.couponCodes.indexOf(repId) != -1) {
                        valid = true;
                        Game.redeemCoupon(repId);
                        Game.menu.addCoins(Game.couponReward);
                    }
                    }
                } else { //eight-digit unlock code
                    // The unlock check runs only on platform 3; elsewhere valid stays false and
                    // the code is rejected.
                    if(Game.platform == 3) {
                        String imeicode = DeviceInfo.getImei();
                        int code = 0;
                        // Keeps only the digit characters of the IMEI and builds a device id from
                        // its last seven, saving it only when it differs from Game.deviceCode.
                        // Without an IMEI the saved id is used instead.
                        if(imeicode != null) {
                            String imei = "";
                            for(cursor = 0; cursor < imeicode.length(); cursor++) {
                                switch(imeicode.charAt(cursor)) {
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
                                        imei += imeicode.charAt(cursor);
                                        break;
                                }
                            }
                            
                            String str1 = imei.substring(imei.length()-7);
                        
                            int code1 = Integer.parseInt(str1);
                            String code2 = String.valueOf(code1+80000000);
                            int deviceid = Integer.parseInt(code2.substring(0,3)+"6"+code2.substring(3,8), 10);
                            if(Game.deviceCode != deviceid) {
                                Game.saveInt("temp", 1, deviceid);
                                
                                Game.deviceCode = deviceid;
                            }
                        } else Game.deviceCode = Game.loadInt("temp", 1, 0);
                        if(Game.deviceCode > 0) {
                            String str;
                            
                            // Drops the device id's first and fourth digits and pads short results
                            // with leading zeros, because the digit sum below reads characters 0
                            // to 6.
                            if((str = String.valueOf(Integer.parseInt(str = String.valueOf(Game.deviceCode).substring(1, 3) + String.valueOf(Game.deviceCode).substring(4), 10))).length() < 7) {
                                //padding
                                for(int i =0; i<=7-str.length(); i++)
                                    str = "0" + str; 
                        
                            }
                        
                            int codeKey = (Integer.parseInt(str.substring(0, 1)) + Integer.parseInt(str.substring(1, 2)) + Integer.parseInt(str.substring(2, 3)) + Integer.parseInt(str.substring(3, 4)) + Integer.parseInt(str.substring(4, 5)) + Integer.parseInt(str.substring(5, 6)) + Integer.parseInt(str.substring(6, 7)));
                            int key2 = ((673) + (829*codeKey));
                            long code2;
                            int imeicode1 = (int)(key2 & 0xFF);
                        
                            if(String.valueOf((code2 = (((((((Integer.parseInt(str, 10) ^ 0x42785bL) ^ imeicode1) ^ imeicode1 << 8) ^ imeicode1 << 16) << 3) << 3) + 0x1bfa))).length() >= 8) {
                                str = String.valueOf(code2).substring(0, 8);
                            } else {
                                str = String.valueOf(code2).substring(0, String.valueOf(code2).length());
                            }
                        
                            // The typed code is accepted when its characters at indexes 1 to 3
                            // equal those of the value derived above.
                            if(str.substring(1, 4).compareTo(input.substring(1, 4)) == 0) valid = true;
                        
                        }
                        
                    }
                } 
                    
                // A valid coupon sets stage 1 and calls submit again, which takes the stage-not-0
                // path and returns straight to the game. A valid unlock code is saved, marks the
                // game registered and reloads the save slots, then stays here showing the accepted
                // text.
                if(valid) {
                    if(longCode) {
                        stage = 1;
                        submit();
                        return;
                    } else {
                        stage = 1;
                        Game.saveInt("temp", 2, codes);
                        
                        Game.registered = true;
                        Game.canvas.loadSaveSlots(false);
                    }
                } else {
                    stage = 2;
                }
                
                repaint();
                return;
            
                    } else if(previous instanceof GameCanvas) {
                GameCanvas canvas = (GameCanvas)previous;  
                Game.display.setCurrent(canvas);
                
            
            
            }
        } else {
            // At stage 1 or 2 the next submit returns to the previous canvas and advances its
            // state.
            if(previous instanceof GameCanvas) {
                GameCanvas canvas = (GameCanvas)previous;  
                Game.display.setCurrent(canvas);
                canvas.advanceState();
                canvas.repaint();
            
            }
        }
        
    }
    }
        
      
    
    
    
    
        
      
    /**
     * A digit key sets the shared Game.numericKeysUsed flag, which turns off the arrow-key spinner
     * below; nothing here clears it.
     */
    protected final void keyPressed(int keyCode) {
        if(!Game.numericKeysUsed)
            if(keyCode == KEY_NUM1 || keyCode == KEY_NUM2 || keyCode == KEY_NUM3
            || keyCode == KEY_NUM4 || keyCode == KEY_NUM5 || keyCode == KEY_NUM6
            || keyCode == KEY_NUM7 || keyCode == KEY_NUM8 || keyCode == KEY_NUM9
            || keyCode == KEY_NUM0) {
            
             Game.numericKeysUsed = true;
        }
        // Editing keys work while a code is still being typed, and at all times in free entry.
        if(stage == 0 || !codeMode) {
        switch(keyCode) {
            // Delete drops the last character and moves the spinner to the digit now last, or to
            // -1 when that is not a digit. For example, "+12" becomes "+1" with cursor 1.
            case -8: {
                    if(input.length() > 0) {
                        
                  if(input.length() > 1 && java.lang.Character.isDigit(input.charAt(input.length()-2))) {
                      cursor = Integer.parseInt(input.substring(input.length()-2, input.length()-1));
                    }
                      else cursor = -1;
                
                  input = input.substring(0, input.length()-1);
                    }
                    break;
                } 
            // Clears input before submit, so in code mode the length test fails and the screen
            // returns unchecked; in free entry nothing is sent.
            case -11: {
                input = "";
                submit();
                return;
            }
            case KEY_NUM1: //1
                input += "1";
                break;
            case KEY_NUM2: //2
                input += "2";
                break;
            case KEY_NUM3: //3
                input += "3";
                break;
            case KEY_NUM4: //4
                input += "4";
                break;
            case KEY_NUM5: //5
                
                input += "5";
                break;
            case KEY_NUM6: //6
                input += "6";
                
                
                
                break;
            case KEY_NUM7: //7
                input += "7";
                break;
            case KEY_NUM8: //8
                input += "8";
                
                
                break;
            case KEY_NUM9: //9
                input += "9";
                
                
                
                break;
            case KEY_NUM0: //0
                input += "0";
                
                
                
                break;
            // A "+" can only be typed as the first character of free entry.
            case KEY_STAR:
                if(!codeMode) {
                    if(input.length() == 0) input+="+"; 
                    
                }
                break;
            default:
                
                // Arrow-key spinner, active until any digit key is used: the last character is
                // replaced by the next or previous digit, cycling through 0..maxIndex, and right
                // appends a new 0.
                if(!Game.numericKeysUsed) {
                    // Down moves the spinner from 9 to 0 and from -1 to 0. The character it
                    // replaces may be the leading "+".
                    if(keyCode == Game.keyDown || keyCode == Game.bindA3) {
                     
                     if(input.length() > 0) 
                        
                      input = input.substring(0, input.length()-1);
                    
                                
                
                                
                
                            
                        
                      
                              if(cursor >= maxIndex)
                                      cursor = 0;
                              else
                                      cursor++;
                      input += String.valueOf(cursor);
                    }
                    else if(keyCode == Game.keyUp || keyCode == Game.bindA2) {
                     // Up starts the spinner at 0 from -1 and wraps it from 0 to maxIndex.
                     if(input.length() > 0) 
                      input = input.substring(0, input.length()-1);
                              if(cursor < 0)
                                      cursor = 0;
                              else {
                                      if(cursor <= 0)
                                              cursor = maxIndex;
                                      else
                                              cursor--;
                              }
                      input += String.valueOf(cursor);
                    }
                    else if(keyCode == Game.keyLeft || keyCode == Game.bindA0) {
                     if(input.length() > 0) {
                      if(input.length() > 1 && java.lang.Character.isDigit(input.charAt(input.length()-2))) {
                      cursor = Integer.parseInt(input.substring(input.length()-2, input.length()-1));
                    }
                      else cursor = -1;
                
                  input = input.substring(0, input.length()-1);
                    }
                    } else if(keyCode == Game.keyRight || keyCode == Game.bindA1) {
                      // Right starts a new digit position at 0, which up and down then change.
                      cursor = 0;
                    input += String.valueOf(cursor);
                    }
                }
                
                // Back and alt keys delete one character the same way key -8 does, and leave the
                // screen through submit only when input is already empty.
                if(keyCode == Game.bindA5 || keyCode == Game.bindB5 || keyCode == Game.keyAlt) {
                    if(input.length() > 0) {
                      if(input.length() > 1 && java.lang.Character.isDigit(input.charAt(input.length()-2))) {
                            cursor = Integer.parseInt(input.substring(input.length()-2, input.length()-1));
                        }
                          else cursor = -1;
                    
                      input = input.substring(0, input.length()-1);                   
                
                } else if(input.length() == 0) {
                    submit();
                    return;
                }
                } 
                else if(keyCode == Game.bindA6 || keyCode == Game.bindB6 || keyCode == Game.keyBack || keyCode == Game.keyOk || keyCode == Game.bindA4) {
                    if(!codeMode) {
                        if (input.length() >= 4) submit();
                    } else {
                        if((!longCode && input.length() == 8) || (longCode && input.length() == 5)) submit();
                    }
                }
                break;
        }
        } else {
            // While a result is shown, only these keys act, and each leaves through submit.
            if(keyCode == Game.bindA5 || keyCode == Game.bindB5 || keyCode == Game.keyAlt
                    || keyCode == Game.bindA6 || keyCode == Game.keyBack || keyCode == Game.bindB6) {
                submit();
            }
        }
				
        
				
               
        // A key that pushes input past its limit (8 for unlock, 5 for coupon, 42 for free entry)
        // is undone by dropping the last character.
        if((codeMode && !longCode && input.length() > 8)||(codeMode && longCode && input.length() > 5) || (!codeMode && input.length() > 42)) //protection
            input = input.substring(0, input.length()-1); 
        repaint();
            
    }
    


          
}
