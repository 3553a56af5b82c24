import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
   private static byte[][] byteTables;
   private static byte[][][] byteTableSets;
   private static byte[] byteData;
   private static int rectX;
   private static int rectY;
   private static int rectWidth;
   private static int rectHeight;
   private static byte modeIndex;
   private static short[] tileIndices;
   private static short[] tileFlags;
   private static short[] spriteIndices;
   private static short[] spriteFlags;
   public static int[][] levelData;
   public static int[] actionQueue = new int[1];
   public static int eventCount;
   public static boolean cheatA = false;
   public static int tickCount;
   private static short[][] rectTable = new short[30][4];
   private static byte gridCellSize = 0;
   private static short bufferWidth;
   private static short bufferHeight;
   private static boolean needsRedraw;
   public static short[][] cellData;
   public static short[] cellIds;
   public static byte mapWidth;
   public static byte mapHeight;
   public static int offsetX;
   public static int offsetY;
   public static int offsetY2 = 0;
   public static short[] bonusTable3 = null;
   private static Player[] players = new Player[21];
   private static boolean[] playerActive = new boolean[21];
   private static byte[] soundStates = new byte[21];
   public static int playingSound = -1;
   private static char bulletChar;
   private static byte[] cityFlags;
   private static byte settingValue;
   public static int gameState;
   private static boolean soundEnabled = false;
   public static Random random;
   private static boolean active;
   private static byte[] activeFlags;
   private static byte[] cellXs;
   private static byte[] cellYs;
   private static byte[] cellState;
   private static byte[][] bonusTable2;
   private static byte[] effectIds;
   public static byte[] cellData2;
   public static int attemptCount;
   private static Image arrowUp;
   private static Image arrowDown;
   private static Image arrowLeft;
   private static Image arrowImage;
   private static Image logoImage;
   private static long elapsed = 0L;
   private static boolean itemAvailable;
   private static int dragType;
   private static int bestMoves;
   private static byte[] keyData;
   public static int bonusPoints2;
   private static boolean canPlay;
   private static int menuCursor;
   private static int dragSourceType;
   private static boolean purchaseMode;
   private static Image[] iconImages;
   private static Image[] itemIcons;
   private static boolean specialActive;
   private static Image cornerImage;
   private static Image borderImage;
   private static Image imgStar;
   private static int panelX;
   private static int panelY;
   private static int boxY;
   private static int boxH;
   private static int boxIndex;
   private static int clearedCells;
   private static int hitPad;
   private static int scrollMax;
   private static long elapsed2;
   private static Image imgHud;
   public static boolean canRewardA;
   public static boolean canRewardB;
   public static boolean canRewardD;
   public static boolean canRewardC;
   private static int money;
   private static int baseScore;
   private static int bombsLeft;
   private static int expenses;
   private static int dayCount;
   private static int attackBonus;
   private static int defenseBonus;
   private static int castleBonus;
   private static int bonusScore2;
   private static int cooldownValue;
   private static int bonusPoints;
   private static int cash;
   private static int difficultyLevel;
   private static int animPhase;
   private static int dataVersion;
   private static int budget;
   private static int activeUnits;
   private static int[] costs = {0, 0, 0, 0, 0};
   private static boolean viewportChanged;
   private static boolean editing;
   private static Image blankImage;
   private static Image gameBackground;
   public static Image currentImage2;
   public static int buttonX;
   private static boolean statusShown;
   public static int baseA;
   public static int bonusLevelB;
   public static int baseB;
   public static int baseC;
   public static int bonusCount;
   public static int baseD;
   public static int baseE;
   public static int baseF;
   public static int baseG;
   public static int bonusLevelC;
   public static int baseH;
   public static boolean bonusRound;
   private static Image overlayImage;
   private static Image shadowImage;
   private static Image highlightImage;
   private static Image cursorImage;

   private static final void finishTurn() {
      if (gameState == 9) {
         updateViewport();
      }

      requestRedraw();
      bonusRound = false;
   }

   // Non-zero when the cell lies outside the map
   private static final int cellBlockFlags(int x, int y) {
      int flags = 0;
      if (x < 0) {
         ++flags;
      } else if (x >= mapHeight) {
         ++flags;
      }

      if (y < 0) {
         flags += 4;
      } else if (y >= mapWidth) {
         flags += 8;
      }

      return flags;
   }

   private static final short getCellCode(int x, int y) {
      return cellBlockFlags(x, y) == 0
              ? (short)keyData[cellData[cellIds[x * mapWidth + y] & 255][0]]
              : 0;
   }

   private static final byte getCellType(int x, int y) {
      short code;
      return (code = getCellCode(x, y)) != 0 ? effectIds[code] : (byte)-1;
   }

   private static final short getCellItemId(int x, int y) {
      short code;
      byte type;
      return cellBlockFlags(x, y) == 0 && (code = getCellCode(x, y)) > 0 && (type = effectIds[code]) != -1
              ? (short)bonusTable2[type][12]
              : -1;
   }

   private static int classifyCell(int x, int y) {
      short code;
      if ((code = getCellCode(x, y)) == 0) {
         return 4;
      } else if (code != 1 && code != 3) {
         if (code == 2) {
            return 7;
         } else if (code != 4 && code != 5) {
            if (isFoodCode(code)) {
               return 1;
            } else {
               return code != 32 && code != 33 ? 6 : 5;
            }
         } else {
            return 2;
         }
      } else {
         return 0;
      }
   }

   private static boolean isCellWalkable(int x, int y) {
      int cls;
      return (cls = classifyCell(x, y)) == 2 || cls == 0 || cls == 1;
   }

   private static final boolean isFoodCode(int code) {
      return code >= 8 && code <= 35;
   }

   private static final int nextShakeOffset() {
      elapsed = Math.abs(elapsed % 500L);
      return elapsed > 400L ? -3 : (elapsed > 300L ? -4 : (elapsed > 200L ? -3 : -2));
   }

   private static final void drawSlotAt(int slot, int col, int row) {
      applyTiles(slot, col, row);
      addClipRect(col * 24 + offsetX, row * 24 + 24 + offsetY, 48, 48);
      requestRedraw();
   }

   private static final void updateEconomy() {
      cash += castleBonus;
      money -= expenses;
      if (baseScore * 1 > cash) {
         canRewardB = true;
      } else {
         canRewardB = false;
      }

      int min = Math.min(baseScore * 1, cash);
      if (money + 10 * min / 16 < 99999) {
         money += 10 * min / 16;
      } else {
         money = 99999;
      }

      cash -= min;
      if (cash > bonusPoints) {
         canRewardA = true;
      } else {
         canRewardA = false;
      }

      cash = Math.min(cash, bonusPoints);
      cooldownValue += attackBonus;
      if (cooldownValue < baseScore * 1 || cooldownValue == 0) {
         canRewardD = true;
      } else {
         canRewardD = false;
      }

      cooldownValue -= baseScore * 1;
      if (cooldownValue < 0) {
         cooldownValue = 0;
      }

      if (cooldownValue > bonusScore2) {
         canRewardC = true;
         cooldownValue = bonusScore2;
      } else {
         canRewardC = false;
      }

      if (dayCount < baseF) {
         bombsLeft = baseE;
      } else {
         bombsLeft = baseE - (dayCount - baseF) * 6;
         if (bombsLeft < 0) {
            bombsLeft = 0;
         }
      }

      if (!canRewardD) {
         bombsLeft += 20;
      }

      if (defenseBonus >= 1 * baseScore && defenseBonus > 0) {
         bombsLeft += 20;
      }

      bombsLeft += bonusPoints2;
      if (bombsLeft > 100) {
         bombsLeft = 100;
      }

      if (bombsLeft >= 80) {
         spawnCustomers(3 * (difficultyLevel + 1));
         adjustActiveSlots(2 * (difficultyLevel + 1), false);
      } else if (bombsLeft >= 60) {
         spawnCustomers(1 * (difficultyLevel + 1));
         adjustActiveSlots(1 * (difficultyLevel + 1), false);
      } else if (bombsLeft >= 50) {
         spawnCustomers(0 * (difficultyLevel + 1));
         adjustActiveSlots(1 * (difficultyLevel + 1), false);
      } else if (bombsLeft >= 39) {
         adjustActiveSlots(1 * (difficultyLevel + 1), false);
      } else {
         adjustActiveSlots(-1 * (difficultyLevel + 1), false);
      }

      if (dayCount < baseB) {
         bonusLevelB = baseA;
      } else {
         bonusLevelB = baseA - (dayCount - baseB) * 6;
         if (bonusLevelB < 0) {
            bonusLevelB = 0;
         }
      }

      if (dayCount < baseH) {
         bonusLevelC = baseG;
      } else {
         bonusLevelC = baseG - (dayCount - baseH) * 6;
         if (bonusLevelC < 0) {
            bonusLevelC = 0;
         }
      }

      if (dayCount < baseD) {
         bonusCount = baseC;
      } else {
         bonusCount = baseC - (dayCount - baseD) * 6;
         if (bonusCount < 0) {
            bonusCount = 0;
         }
      }

   }

   private static final void spawnCustomers(int count) {
      for(int n = 0; n < count; ++n) {
         int absValue;
         int start;
         int slot;
         if ((slot = (start = (absValue = Math.abs(random.nextInt())) % 512) + 1) >= 512) {
            slot = 0;
         }

         while(slot != start) {
            byte kind;
            byte code;
            int category;
            if ((kind = activeFlags[slot]) <= 0 || (category = spriteCategory(code = bonusTable2[kind][12])) == -1 || category >= 3 || category < 1) {
               if (++slot >= 512) {
                  slot = 0;
               }
               continue;
            }

            ++category;
            int sprite;
            drawSlotAt(sprite = pickRandomSprite(category), cellXs[slot], cellYs[slot]);
            cellState[slot] &= -9;
            cellState[slot] &= -17;
            cellState[slot] |= 16;
            if (category == 3) {
               cellState[slot] |= 8;
               baseScore += 10;
               activeFlags[slot] = effectIds[51 + 2];
            } else {
               baseScore += 5;
               activeFlags[slot] = effectIds[51];
            }

            if (++slot >= 512) {
            }
            break;
         }
      }
   }

   private static final int pickRandomSprite(int type) {
      if (type == 3) {
         int absValue;
         int choice;
         switch(choice = (absValue = Math.abs(random.nextInt())) % 4) {
         case 0:
            return 26;
         case 1:
            return 43;
         case 2:
            return 46;
         default:
            return 47;
         }
      } else if (type == 2) {
         int absValue;
         int choice;
         return (choice = (absValue = Math.abs(random.nextInt())) % 2) == 0 ? 44 : 29;
      } else if (type == 1) {
         int absValue;
         int choice;
         return (choice = (absValue = Math.abs(random.nextInt())) % 2) == 0 ? 45 : 25;
      } else {
         return 21;
      }
   }

   private static final int spriteCategory(int sprite) {
      switch(sprite) {
      case 21:
         return 0;
      case 25:
      case 45:
         return 1;
      case 26:
      case 43:
      case 46:
      case 47:
         return 3;
      case 29:
      case 44:
         return 2;
      default:
         return -1;
      }
   }

   private static final boolean adjustActiveSlots(int count, boolean preview) {
      int n;
      int slot;
      int found;
      byte state;
      if (count > 0) {
         for(n = 0; n < count; ++n) {
            found = 0;
            slot = 0;

            while(slot < 512) {
               byte code;
               int category;
               if ((category = spriteCategory(code = bonusTable2[activeFlags[slot]][12])) == -1 || ((state = cellState[slot]) & 2) == 2) {
                  ++slot;
                  continue;
               }

               if (!preview) {
                  cellState[slot] |= 2;
                  cellState[slot] &= -17;
                  cellState[slot] |= 8;
                  activeFlags[slot] = effectIds[49];
                  baseScore += 15;
                  drawSlotAt(pickRandomSprite(1), cellXs[slot], cellYs[slot]);
               }

               found = 1;
               break;
            }

            if (found == 0) {
               return false;
            }
         }
      } else if (count < 0) {
         for(n = 0; n < -count; ++n) {
            found = 1;
            slot = 0;

            while(slot < 512) {
               if (((state = cellState[slot]) & 2) != 2) {
                  ++slot;
                  continue;
               }

               if (!preview) {
                  clearSoundState(state);
                  cellState[slot] &= -3;
                  cellState[slot] &= -9;
                  cellState[slot] &= -17;
                  drawSlotAt(pickRandomSprite(0), cellXs[slot], cellYs[slot]);
               }

               found = 0;
               break;
            }

            if (found != 0) {
               return false;
            }
         }
      }

      return true;
   }

   private static final void loadImages3() {
      try {
         iconImages = new Image[6];
         iconImages[0] = loadSpriteImage((short) 25088, (byte)(-1), (short[])null);
         iconImages[1] = loadSpriteImage((short) 25094, (byte)(-1), (short[])null);
         iconImages[2] = loadSpriteImage((short) 25090, (byte)(-1), (short[])null);
         iconImages[3] = loadSpriteImage((short) 25095, (byte)(-1), (short[])null);
         iconImages[4] = loadSpriteImage((short) 25093, (byte)(-1), (short[])null);
         iconImages[5] = loadSpriteImage((short) 25089, (byte)(-1), (short[])null);
      } catch (Exception e) {
      }

      resetPanelLayout();

      try {
         short[] indices = new short[29];
         short[][] rects = new short[29][4];
         itemIcons = new Image[29];

         for(short index = 0; index < itemIcons.length; ++index) {
            indices[index] = index;
            rects[index][0] = index;
            rects[index][1] = 0;
            rects[index][2] = 255;
            rects[index][3] = 255;
         }

         itemIcons = loadSpriteSheet((byte) 97, itemIcons, indices, rects, (byte)(-1), (short[])null);
      } catch (Exception e) {
      }

      initMenu();
   }

   private static final void initMenu() {
      menuCursor = 1;
      dragSourceType = 0;
      selectMenuItem(1);
   }

   private static final void resetPanelLayout() {
      int x;
      int y;
      x = y = 0;
      panelX = 70;
      panelY = 123;
      boxY = 114;
      boxH = 44;
   }

   private static final void selectMenuItem(int step) {
      byte limit;
      int index = dragSourceType + step;
      while(index != dragSourceType) {
         // Step through the table, wrapping at both ends, until an entry of the current category turns up
         int wrapped;
         if (index >= bonusTable2.length) {
            index = 0;
            wrapped = 0;
         } else if (index < 0) {
            index = bonusTable2.length - 1;
            wrapped = 0;
         } else {
            wrapped = 1;
         }

         if (bonusTable2[index][3] == menuCursor && bonusTable2[index][11] != 99) {
            dragSourceType = index;
            break;
         }

         if (wrapped != 0) {
            index += step;
         }
      }


      itemAvailable = true;
      limit = bonusTable2[dragSourceType][9];
      if (animPhase < bonusTable2[dragSourceType][11] && !cheatA) {
         boxIndex = 80;
         itemAvailable = false;
         buttonX = -1;
      } else if (cellData2[dragSourceType] >= limit && limit != -1 || attemptCount >= 512) {
         boxIndex = 81;
         itemAvailable = false;
         buttonX = -1;
      } else {
         boxIndex = 1 + bonusTable2[dragSourceType][6] * 2;
         buttonX = 99;
      }

      setScreenState(boxIndex);
   }

   private static final void openMenuItem() {
      byte kind = effectIds[bestMoves];
      menuCursor = bonusTable2[kind][3];
      if (menuCursor == -1) {
         menuCursor = 0;
      }

      dragSourceType = kind;
      if (purchaseMode) {
         int total;
         if (bonusTable2[dragSourceType][12] == 17) {
            total = budget + activeUnits;

            for(int index = 0; index < costs.length; ++index) {
               total += costs[index];
            }

            if (total < dataVersion) {
               canPlay = true;
               buttonX = 120;
               boxIndex = 82;
            } else {
               canPlay = false;
               buttonX = -1;
               boxIndex = 83;
            }
         } else {
            boxIndex = 1 + bonusTable2[dragSourceType][6] * 2;
            canPlay = false;
         }
      } else {
         boxIndex = 1 + bonusTable2[dragSourceType][6] * 2;
         buttonX = -1;
      }

      setScreenState(boxIndex);
   }

   private static final void releaseImages2() {
      iconImages = null;
   }

   private static final void setGameMode(boolean mode) {
      purchaseMode = mode;
      buttonX = -1;
      resetPanelLayout();
      if (purchaseMode) {
         openMenuItem();
      } else {
         selectMenuItem(0);
      }

      currentImage2 = blankImage;
      active = true;
   }

   private static final void handleEvents(long elapsedDelta) {
      for(int i = 0; i < eventCount; ++i) {
         if (purchaseMode) {
            switch(actionQueue[i]) {
            case 4:
               showHint("/s02");
               if (canPlay) {
                  money -= 500;
                  ++budget;
                  openMenuItem();
                  resetInput();
               }
               break;
            case 5:
               showHint("/s03");
               active = false;
               enterEditMode();
               currentImage2 = gameBackground;
               openMenuItem();
               initMenu();
               updateViewport();
               requestRedraw();
               updateScroll();
               addClipRect(0, 0, 208, 208);
               updateViewport();
            }
         } else {
            switch(actionQueue[i]) {
            case 0:
               ++menuCursor;
               if (menuCursor >= 6) {
                  menuCursor = 0;
               }

               dragSourceType = 0;
               selectMenuItem(1);
               showHint("/s04");
               break;
            case 1:
               --menuCursor;
               if (menuCursor < 0) {
                  menuCursor = 5;
               }

               dragSourceType = 0;
               selectMenuItem(1);
               showHint("/s04");
               break;
            case 2:
               showHint("/s04");
               selectMenuItem(-1);
               break;
            case 3:
               showHint("/s04");
               selectMenuItem(1);
               break;
            case 4:
               if (itemAvailable) {
                  byte code;
                  showHint("/s02");
                  active = false;
                  specialActive = false;
                  currentImage2 = gameBackground;
                  buttonX = -1;
                  if ((code = bonusTable2[dragSourceType][12]) == 10) {
                     enterStatusMode();
                     dragType = 0;
                  } else if (code == 60) {
                     enterStatusMode();
                     dragType = 1;
                  } else if (code == 61) {
                     enterStatusMode();
                     dragType = 2;
                  } else {
                     if (code == 18) {
                        specialActive = true;
                     }

                     enterLevel(dragSourceType);
                  }
               }

               requestRedraw();
               updateScroll();
               addClipRect(0, 0, 208, 208);
               updateViewport();
               break;
            case 5:
               showHint("/s03");
               active = false;
               enterEditMode();
               currentImage2 = gameBackground;
               buttonX = -1;
               requestRedraw();
               updateScroll();
               addClipRect(0, 0, 208, 208);
               updateViewport();
            }
         }
      }

      elapsed += elapsedDelta;

   }

   private static final void drawMenuIcon(Graphics graphics, int x, int y) {
      byte icon;
      int iconX = 110 + x;
      int iconY = 4 + iconImages[menuCursor].getHeight() / 2 + 11 + y;
      if (boxIndex != 80 && boxIndex != 81) {
         if ((icon = bonusTable2[dragSourceType][14]) != -1) {
            graphics.drawImage(itemIcons[icon], iconX, iconY, 20);
         }
      } else {
         graphics.setColor(16769408);
         graphics.fillRect(110 + x, 4 + iconImages[menuCursor].getHeight() / 2 + 11 + y, 48, 48);
      }

      if (boxIndex == 80 || boxIndex == 81) {
         graphics.drawImage(logoImage, iconX + 24 - logoImage.getWidth() / 2, iconY + 24 - logoImage.getWidth() / 2, 20);
      }

   }

   private static final void drawMenuScreen(Graphics graphics) {
      int shake;
      int x;
      int y;
      x = y = 0;
      fillPanel(graphics, 20 + 0, 35 + 0, 168, 137, 9480353, 137 - imgHud.getHeight() - 6 - 2, 6186617);
      drawPanel(graphics, 20 + 0 + iconImages[menuCursor].getWidth() + 3, 45 + 0, 133, iconImages[menuCursor].getHeight() / 2 + 1, 74 + menuCursor, 1);
      drawPanel(graphics, 20 + 0 + iconImages[menuCursor].getWidth() + 3, 45 + (iconImages[menuCursor].getHeight() / 2 + 2), 77, iconImages[menuCursor].getHeight() / 2, 0 + bonusTable2[dragSourceType][6] * 2, 1);
      drawImageBox(graphics, iconImages[menuCursor], 23 + 0, 45 + 0, 6186617, 16777215);
      drawBorderPanel(graphics, 23 + x, 87 + 0, 81, 72);
      if (boxIndex != 80) {
         drawNumber(graphics, bonusTable2[dragSourceType][4] * 10, 91, 87 + 0, 24);
      }

      graphics.setClip(0, 0, 208, 208);
      drawBorderPanel(graphics, 23 + x, 103 + 0, 81, 73);
      if (boxIndex != 80) {
         drawNumber(graphics, bonusTable2[dragSourceType][5], 91, 103 + 0, 24);
      }

      graphics.setClip(0, 0, 208, 208);
      graphics.drawImage(imgHud, 23 + 0, 172 - imgHud.getHeight() - 3 - 2, 20);
      graphics.setColor(16774591);
      graphics.fillRect(70 + x, 123 + 0, 114, 44);
      drawPanelText(graphics);
      drawCorners(graphics, 126, 35 + 0 + iconImages[menuCursor].getHeight() / 2 + 11, 56, 56);
      drawMenuIcon(graphics, 20 + x, 35 + 0);
      drawFrame(graphics, 20 + x, 35 + 0, 168, 137);
      if (!purchaseMode) {
         shake = nextShakeOffset();
         graphics.drawImage(arrowUp, 20 + 0 + 14 + 0, 21 + 20 + shake, 20);
         graphics.drawImage(arrowDown, 20 + 0 + 14 + 0, 21 + 52 - shake, 20);
         graphics.drawImage(arrowImage, 20 + 0 + 103 + shake, 65 + 20, 20);
         graphics.drawImage(arrowLeft, 20 + 0 + 156 - shake, 65 + 20, 20);
      }

   }

   private static final void loadCornerImages() {
      try {
         cornerImage = loadSpriteImage((short) 25096, (byte)(-1), (short[])null);
         borderImage = loadSpriteImage((short) 25091, (byte)(-1), (short[])null);
         imgStar = loadSpriteImage((short) 25101, (byte)(-1), (short[])null);
      } catch (Exception e) {
      }

   }

   private static final void setScreenState(int state) {
      boxIndex = state;
      clearedCells = 0;
      scrollMax = countLines(state, boxY - 6);
      elapsed2 = 0L;
      hitPad = (boxH - 2) / (getBaseline() + 3);
   }

   private static final void drawFrame(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(x + 0, y + 0, 6, 7);
      graphics.drawImage(cornerImage, x + 0, y + 0, 20);
      int cornerW = cornerImage.getWidth() - 6;
      int cornerH = cornerImage.getHeight() - 7;
      int rightX = x + 0 + width - cornerW;
      int bottomY = y + 0 + height - cornerH;
      graphics.setClip(rightX, y + 0, cornerW, 8);
      graphics.drawImage(cornerImage, rightX - 6, y + 0, 20);
      graphics.setClip(x + 0, bottomY, 6, cornerH);
      graphics.drawImage(cornerImage, x + 0, bottomY - 7, 20);
      graphics.setClip(rightX, bottomY, cornerW, cornerH);
      graphics.drawImage(cornerImage, rightX - 6, bottomY - 7, 20);
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(6186617);
      graphics.fillRect(x + 0 + 6, y + 0, width - cornerImage.getWidth(), 3);
      graphics.fillRect(x + 0, y + 0 + 7, 3, height - cornerImage.getHeight());
      graphics.fillRect(x + 0 + width - 2 - 3, y + 0 + 7, 3, height - cornerImage.getHeight());
      graphics.fillRect(x + 0 + 6, y + 0 + height - 2 - 3, width - cornerImage.getWidth(), 3);
      graphics.setColor(0);
      graphics.fillRect(x + 0 + width - 2, y + 0 + 7, 2, height - cornerImage.getHeight());
      graphics.fillRect(x + 0 + 6, y + 0 + height - 2, width - cornerImage.getWidth(), 2);
      graphics.setClip(0, 0, 208, 208);
   }

   private static final void fillPanel(Graphics graphics, int x, int y, int width, int height, int topColor, int splitY, int bottomColor) {
      graphics.setColor(topColor);
      graphics.fillRect(x + 0 + 3, y + 0 + 3, width - 6, splitY - 3);
      graphics.setColor(bottomColor);
      graphics.fillRect(x + 0 + 3, y + 0 + splitY, width - 6, height - splitY - 3);
   }

   private static final void drawPanelText(Graphics graphics) {
      drawWrapped(graphics, boxIndex, panelX + 0 + 3, panelY + 0 + 1, boxY - 6, boxH - 2, clearedCells, 20);
   }

   private static final void drawBorderPanel(Graphics graphics, int x, int y, int width, int height) {
      int borderWidth = borderImage.getWidth();
      int drawY = y;
      int bandH = borderImage.getHeight() - 6;
      graphics.drawImage(borderImage, x + 0 + width - borderWidth, y + 0, 20);
      graphics.setColor(14131543);
      graphics.fillRect(x + 0, drawY + 0, width - borderWidth, 2);
      drawY += 2;
      graphics.setColor(16769408);
      graphics.fillRect(x + 0, drawY + 0, width - borderWidth, bandH);
      int lowY = drawY + bandH;
      graphics.setColor(14131543);
      graphics.fillRect(x + 0, lowY + 0, width - borderWidth, 2);
      lowY += 2;
      graphics.setColor(0);
      graphics.fillRect(x + 0, lowY + 0, width - borderWidth, 2);
      drawTokens(graphics, height, x + 0 + 9, y + 0, 20);
      graphics.setClip(0, 0, 208, 208);
   }
}
