import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
   private static byte[][] byteTables;
   private static byte[][][] byteBlocks;
   private static short[] mapLayer;
   private static short[] mapOverlay;
   private static short[] mapObjects;
   private static short[] mapMarkers;
   private static short[] mapExtras;
   public static boolean featureEnabled = false;
   private static short[][] slotTable = new short[30][4];
   private static short currentCode;
   private static boolean updatePending;
   public static byte currentMode;
   public static int offsetX;
   public static int offsetY;
   public static short[] currentData = null;
   private static Player[] players = new Player[21];
   private static byte[] playerStates = new byte[21];
   public static int currentPlayer = -1;
   private static short[] shortBuffer;
   private static int currentStage;
   public static int gameState;
   private static byte[] activeFlags;
   private static byte[] cellXs;
   private static byte[] cellYs;
   private static byte[] cellState;
   private static byte[] unitHealth;
   private static byte[][] bonusTable2;
   private static byte[] effectIds;
   public static byte[] cellData2;
   public static int attemptCount;
   public static int selectedIndex;
   private static Image cursorImage;
   private static Image arrowUp;
   private static Image arrowDown;
   private static Image arrowLeft;
   private static Image arrowImage;
   private static Image imageBanner;
   private static Image logoImage;
   private static int cursorRow;
   private static int cursorCol;
   private static boolean flagG;
   private static int bonusCount2;
   private static int bonusMax;
   private static int dragType;
   public static byte[] levelMarks;
   public static int ammoCount;
   public static int cameraY2;
   public static int goldValue;
   public static int bonusPoints2;
   private static int dragSourceType;
   private static boolean dirtyFlag;
   public static boolean markedFlag = false;
   private static boolean busy2;
   private static int bonusC;
   private static boolean drawingHud;
   private static boolean exitRequested;
   private static int money;
   private static int baseScore;
   private static int energy;
   private static int bonusLevel;
   private static int lastTickTime;
   private static int attackBonus;
   private static int defenseBonus;
   private static int castleBonus;
   private static int bonusScore2;
   private static int bonusPoints;
   private static boolean pendingFlag;
   private static int budget;
   private static int activeUnits;
   private static int bonusBase;
   private static boolean viewportFlag;
   private static Image blankImage;
   public static Image currentImage2;

   private static final void drawStatusPanel(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      if (currentStage == 0 && bonusC == 0) {
         graphics.setColor(16774591);
         graphics.fillRect(29, 166, 150, 21);
         drawFrame(graphics, 26, 163, 156, 27);
      } else {
         graphics.setColor(16774591);
         graphics.fillRect(29, 139, 150, 49);
         drawFrame(graphics, 26, 136, 156, 55);
         if (exitRequested) {
            graphics.setColor(6186617);
            graphics.drawLine(26, 163, 179, 163);
         }
      }

      if (busy2) {
         currentImage2 = blankImage;
      } else {
         currentImage2 = null;
      }

      if (!drawingHud || gameState == 20) {
         paintHud(graphics);
      }

   }

   private static final void addUnit(int type, int x, int y) {
      if (attemptCount >= 512) {
         return;
      } else {
         int placed = 0;

         int i;
         for(i = 0; i < activeFlags.length; ++i) {
            if (activeFlags[i] == 0 && (cellState[i] & 64) == 0) {
               activeFlags[i] = (byte)type;
               cellXs[i] = (byte)x;
               cellYs[i] = (byte)y;
               cellState[i] = 0;
               unitHealth[i] = bonusTable2[type][1];
               placed = 1;
               ++attemptCount;
               break;
            }
         }

         if (placed != 0) {
            money -= bonusTable2[type][4] * 10;
            ++cellData2[type];
            adjustHealthDelta((byte)type, true);
            applyItemEffect((byte)type, true);
            byte itemId = bonusTable2[type][12];
            if (spriteCategory(itemId) != -1) {
               flagG = true;
            } else {
               flagG = false;
            }

            switch(bonusTable2[type][7]) {
            case 1:
               bonusScore2 += 1000;
               attackBonus += bonusTable2[type][8] * 20;
               break;
            case 2:
               defenseBonus += bonusTable2[type][8] * 20;
               break;
            case 3:
            default:
               break;
            case 4:
               bonusPoints2 += bonusTable2[type][8];
               break;
            case 5:
               bonusPoints += 250;
               if (itemId == 24) {
                  ++ammoCount;
                  castleBonus += bonusTable2[levelMarks[24]][8] * 20;
               } else if (itemId == 23) {
                  ++cameraY2;
                  castleBonus += bonusTable2[levelMarks[23]][8] * 20;
               } else {
                  ++goldValue;
                  castleBonus += bonusTable2[levelMarks[22]][8] * 20;
               }
               break;
            case 6:
               energy += bonusTable2[type][8];
               break;
            case 7:
               lastTickTime += bonusTable2[type][8];
               break;
            case 8:
               dirtyFlag = true;
               budget = bonusTable2[type][8];
               break;
            case 9:
               bonusLevel += bonusTable2[type][8];
               break;
            case 10:
               bonusBase += bonusTable2[type][8];
            }

            applyTiles(bonusTable2[type][12], x, y);
         }
      }
   }

   public static final void redrawUnits() {
      for(int i = 0; i < activeFlags.length; ++i) {
         if (activeFlags[i] != 0) {
            applyTiles(bonusTable2[activeFlags[i]][12], cellXs[i], cellYs[i]);
         }
      }

   }

   private static final void placeOrUpgrade(int tile, int x, int y) {
      short code;
      if ((code = getCellCode(x, y)) == 4 || code == 33) {
         applyTiles(34, x, y);
      } else if (code == 5 || code == 32) {
         applyTiles(33, x, y);
      } else {
         applyTiles(tile, x, y);
      }

   }

   private static final void drawDragPath(boolean previewOnly, Graphics graphics) {
      boolean horizontal = false;
      if (cursorCol == bonusMax) {
         horizontal = true;
      }

      int step = 0;
      int length;
      if (horizontal) {
         length = Math.abs(cursorRow - bonusCount2);
         step = 1;
         if (cursorRow - bonusCount2 < 0) {
            step = -1;
         }
      } else {
         length = Math.abs(cursorCol - bonusMax);
         step = 1;
         if (cursorCol - bonusMax < 0) {
            step = -1;
         }
      }

      for(int i = 0; i <= length; ++i) {
         int col;
         int row;
         if (horizontal) {
            col = bonusCount2 + i * step;
            row = bonusMax;
         } else {
            col = bonusCount2;
            row = bonusMax + i * step;
         }

         if (previewOnly) {
            paintMarker(graphics, col * 24 + offsetX, row * 24 + offsetY + 24);
         } else {
            money -= bonusTable2[dragSourceType][4] * 10;
            updateNeighbours(col, row, dragType);
         }
      }

      if (!previewOnly) {
         bonusCount2 = -1;
         bonusMax = -1;
      }

   }

   private static final void updateNeighbours(int x, int y, int level) {
      ++selectedIndex;
      short up = getCellCode(x, y - 1);
      short down = getCellCode(x, y + 1);
      short left = getCellCode(x - 1, y);
      short right = getCellCode(x + 1, y);
      boolean hasUp = false;
      boolean hasDown = false;
      boolean hasLeft = false;
      boolean hasRight = false;
      if (isFoodCode(up)) {
         hasUp = true;
         int group = tileGroup(up);
         if (tileKind(up) == 15) {
            if (group == 2) {
               placeOrUpgrade(61, x, y - 1);
            } else if (group == 1) {
               placeOrUpgrade(60, x, y - 1);
            } else {
               short center = getCellCode(x, y);
               if (level <= 0 && center != 5 && center != 32 && tileGroup(getCellCode(x, y - 2)) <= 0) {
                  placeOrUpgrade(10, x, y - 1);
               } else {
                  placeOrUpgrade(13, x, y - 1);
               }
            }
         } else if (tileKind(up) == 8) {
            if (group == 2) {
               placeOrUpgrade(49, x, y - 1);
            } else if (group == 1) {
               placeOrUpgrade(48, x, y - 1);
            } else {
               placeOrUpgrade(9, x, y - 1);
            }
         } else if (tileKind(up) == 10 || tileKind(up) == 13) {
            if (up == 34 && level == 0 && tileGroup(getCellCode(x, y - 2)) == 0) {
               placeOrUpgrade(10, x, y - 1);
            } else if (tileKind(up) == 10 && group == 0 && (level == 0 && tileGroup(getCellCode(x, y - 2)) > 0 || level > 0 && tileGroup(getCellCode(x, y - 2)) == 0)) {
               placeOrUpgrade(13, x, y - 1);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x, y - 1);
         } else if (group == 1) {
            placeOrUpgrade(58, x, y - 1);
         } else {
            placeOrUpgrade(59, x, y - 1);
         }
      }

      if (isFoodCode(down)) {
         hasDown = true;
         int group = tileGroup(down);
         if (tileKind(down) == 13) {
            if (group == 2) {
               placeOrUpgrade(61, x, y + 1);
            } else if (group == 1) {
               placeOrUpgrade(60, x, y + 1);
            } else {
               short center = getCellCode(x, y);
               if (level <= 0 && center != 5 && center != 32 && tileGroup(getCellCode(x, y + 2)) <= 0) {
                  placeOrUpgrade(10, x, y + 1);
               } else {
                  placeOrUpgrade(13, x, y + 1);
               }
            }
         } else if (tileKind(down) == 8) {
            if (group == 2) {
               placeOrUpgrade(53, x, y + 1);
            } else if (group == 1) {
               placeOrUpgrade(52, x, y + 1);
            } else {
               placeOrUpgrade(8, x, y + 1);
            }
         } else if (tileKind(down) == 10 || tileKind(down) == 15) {
            if (down == 34 && level == 0 && tileGroup(getCellCode(x, y + 2)) == 0) {
               placeOrUpgrade(10, x, y + 1);
            } else if (tileKind(down) == 10 && group == 0 && (level == 0 && tileGroup(getCellCode(x, y + 2)) > 0 || level > 0 && tileGroup(getCellCode(x, y + 2)) == 0)) {
               placeOrUpgrade(13, x, y + 1);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x, y + 1);
         } else if (group == 1) {
            placeOrUpgrade(58, x, y + 1);
         } else {
            placeOrUpgrade(59, x, y + 1);
         }
      }

      if (isFoodCode(left)) {
         hasLeft = true;
         int group = tileGroup(left);
         if (tileKind(left) != 15 && tileKind(left) != 13 && tileKind(left) != 10) {
            if (tileKind(left) == 12) {
               if (group == 2) {
                  placeOrUpgrade(63, x - 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(62, x - 1, y);
               } else {
                  short center = getCellCode(x, y);
                  if (level <= 0 && center != 4 && center != 33 && tileGroup(getCellCode(x - 2, y)) <= 0) {
                     placeOrUpgrade(11, x - 1, y);
                  } else {
                     placeOrUpgrade(14, x - 1, y);
                  }
               }
            } else if (tileKind(left) == 8) {
               if (group == 2) {
                  placeOrUpgrade(51, x - 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(50, x - 1, y);
               } else {
                  placeOrUpgrade(6, x - 1, y);
               }
            } else if (left == 35 && level == 0 && tileGroup(getCellCode(x - 2, y)) == 0) {
               placeOrUpgrade(11, x - 1, y);
            } else if (tileKind(left) == 11 && group == 0 && (level == 0 && tileGroup(getCellCode(x - 2, y)) > 0 || level > 0 && tileGroup(getCellCode(x - 2, y)) == 0)) {
               placeOrUpgrade(14, x - 1, y);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x - 1, y);
         } else if (group == 1) {
            placeOrUpgrade(58, x - 1, y);
         } else {
            placeOrUpgrade(59, x - 1, y);
         }
      }

      if (isFoodCode(right)) {
         hasRight = true;
         int group = tileGroup(right);
         if (tileKind(right) != 15 && tileKind(right) != 13 && tileKind(right) != 10) {
            if (tileKind(right) == 14) {
               if (group == 2) {
                  placeOrUpgrade(63, x + 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(62, x + 1, y);
               } else {
                  short center = getCellCode(x, y);
                  if (level <= 0 && center != 4 && center != 33 && tileGroup(getCellCode(x + 2, y)) <= 0) {
                     placeOrUpgrade(11, x + 1, y);
                  } else {
                     placeOrUpgrade(14, x + 1, y);
                  }
               }
            } else if (tileKind(right) == 8) {
               if (group == 2) {
                  placeOrUpgrade(55, x + 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(54, x + 1, y);
               } else {
                  placeOrUpgrade(7, x + 1, y);
               }
            } else if (right == 35 && level == 0 && tileGroup(getCellCode(x + 2, y)) == 0) {
               placeOrUpgrade(11, x + 1, y);
            } else if (tileKind(right) == 11 && group == 0 && (level == 0 && tileGroup(getCellCode(x + 2, y)) > 0 || level > 0 && tileGroup(getCellCode(x + 2, y)) == 0)) {
               placeOrUpgrade(14, x + 1, y);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x + 1, y);
         } else if (group == 1) {
            placeOrUpgrade(58, x + 1, y);
         } else {
            placeOrUpgrade(59, x + 1, y);
         }
      }

      if (!hasUp && !hasDown && hasLeft && hasRight) {
         if (level == 2) {
            placeOrUpgrade(63, x, y);
         } else if (level == 1) {
            placeOrUpgrade(62, x, y);
         } else if (tileGroup(right) <= 0 && tileGroup(left) <= 0) {
            placeOrUpgrade(11, x, y);
         } else {
            placeOrUpgrade(14, x, y);
         }
      } else if (hasUp && !hasDown && !hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(53, x, y);
         } else if (level == 1) {
            placeOrUpgrade(52, x, y);
         } else {
            placeOrUpgrade(8, x, y);
         }
      } else if (!hasUp && hasDown && !hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(49, x, y);
         } else if (level == 1) {
            placeOrUpgrade(48, x, y);
         } else {
            placeOrUpgrade(9, x, y);
         }
      } else if (!hasUp && !hasDown && !hasLeft && hasRight) {
         if (level == 2) {
            placeOrUpgrade(51, x, y);
         } else if (level == 1) {
            placeOrUpgrade(50, x, y);
         } else {
            placeOrUpgrade(6, x, y);
         }
      } else if (!hasUp && !hasDown && hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(55, x, y);
         } else if (level == 1) {
            placeOrUpgrade(54, x, y);
         } else {
            placeOrUpgrade(7, x, y);
         }
      } else if (hasUp && hasDown && !hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(61, x, y);
         } else if (level == 1) {
            placeOrUpgrade(60, x, y);
         } else if (tileGroup(up) > 0 || tileGroup(down) > 0) {
            placeOrUpgrade(13, x, y);
         } else {
            placeOrUpgrade(10, x, y);
         }
      } else if (!hasUp && !hasDown && !hasLeft && !hasRight) {
         if (level == 0) {
            placeOrUpgrade(12, x, y);
         } else if (level == 1) {
            placeOrUpgrade(56, x, y);
         } else {
            placeOrUpgrade(57, x, y);
         }
      } else if (level == 0) {
         placeOrUpgrade(5, x, y);
      } else if (level == 1) {
         placeOrUpgrade(58, x, y);
      } else {
         placeOrUpgrade(59, x, y);
      }

   }

   private static final void refreshAround(int x, int y) {
      refreshCell(x, y, 0);
      --selectedIndex;
      short code = getCellCode(x, y - 1);
      if (isFoodCode(code)) {
         updateNeighbours(x, y - 1, tileGroup(code));
      }

      code = getCellCode(x, y + 1);
      if (isFoodCode(getCellCode(x, y + 1))) {
         updateNeighbours(x, y + 1, tileGroup(code));
      }

      if (isFoodCode(code = getCellCode(x - 1, y))) {
         updateNeighbours(x - 1, y, tileGroup(code));
      }

      if (isFoodCode(code = getCellCode(x + 1, y))) {
         updateNeighbours(x + 1, y, tileGroup(code));
      }

   }

   private static final void drawUnitAt(byte type, int x, int y) {
      byte shape = bonusTable2[type][0];
      int tile = bonusTable2[type][12] == 18 ? 1 : 2;
      refreshCell(x, y, tile);
      switch(shape) {
      case 1:
         refreshCell(x, y + 1, tile);
         break;
      case 2:
      default:
         break;
      case 3:
         refreshCell(x, y + 1, tile);
         refreshCell(x + 1, y, tile);
         refreshCell(x + 1, y + 1, tile);
      }

   }

   // Level (0 to 2) of a connected tile code; codes 8-15, 16-23 and 24-31 are the three levels.
   private static final int tileGroup(int code) {
      for(int offset = 0; offset <= 16; offset += 8) {
         if (code == 8 + offset || code == 9 + offset || code == 10 + offset || code == 11 + offset || code == 13 + offset || code == 15 + offset || code == 12 + offset || code == 14 + offset) {
            return offset / 8;
         }
      }

      if (code == 32) {
         return 2;
      } else if (code == 33) {
         return 2;
      } else if (code == 34) {
         return 0;
      } else {
         return code == 35 ? 0 : 0;
      }
   }

   // Base shape (8 to 15) of a connected tile code, or -1 if it is none.
   private static final int tileKind(int code) {
      for(int offset = 0; offset <= 16; offset += 8) {
         if (code == 8 + offset) {
            return 8;
         }

         if (code == 9 + offset) {
            return 9;
         }

         if (code == 10 + offset) {
            return 10;
         }

         if (code == 11 + offset) {
            return 11;
         }

         if (code == 13 + offset) {
            return 13;
         }

         if (code == 15 + offset) {
            return 15;
         }

         if (code == 12 + offset) {
            return 12;
         }

         if (code == 14 + offset) {
            return 14;
         }
      }

      if (code == 32) {
         return 10;
      } else if (code == 33) {
         return 11;
      } else if (code == 34) {
         return 10;
      } else {
         return code == 35 ? 11 : -1;
      }
   }

   private static final void refreshCell(int x, int y, int tile) {
      short code;
      if ((code = getCellCode(x, y)) == 32) {
         applyTiles(4, x, y);
      } else if (code == 33) {
         applyTiles(3, x, y);
      } else {
         applyTiles(tile, x, y);
      }

   }

   private static final void removeUnit(int x, int y) {
      int cellClass;
      if ((cellClass = classifyCell(x, y)) != 1 && cellClass != 5) {
         for(int i = 0; i < cellXs.length; ++i) {
            if (cellXs[i] == x && cellYs[i] == y) {
               markPiece(i);
               activeFlags[i] = 0;
               --attemptCount;
               byte state;
               if (((state = cellState[i]) & 2) == 2) {
                  reduceMorale(state);
                  cellState[i] = (byte)(cellState[i] & ~2);
                  drawUnitAt(effectIds[49], x, y);
                  updateViewport();
                  return;
               }
            }
         }

         byte type;
         if ((type = getCellType(x, y)) != -1) {
            adjustHealthDelta(type, false);
            applyItemEffect(type, false);
            --cellData2[type];
            short itemId = getCellItemId(x, y);
            switch(bonusTable2[type][7]) {
            case 1:
               bonusScore2 -= 1000;
               attackBonus -= bonusTable2[type][8] * 20;
               break;
            case 2:
               defenseBonus -= bonusTable2[type][8] * 20;
               break;
            case 3:
            default:
               break;
            case 4:
               bonusPoints2 -= bonusTable2[type][8];
               break;
            case 5:
               bonusPoints -= 250;
               if (itemId == 24) {
                  --ammoCount;
                  castleBonus -= bonusTable2[levelMarks[24]][8] * 20;
               } else if (itemId == 23) {
                  --cameraY2;
                  castleBonus -= bonusTable2[levelMarks[23]][8] * 20;
               } else {
                  --goldValue;
                  castleBonus -= bonusTable2[levelMarks[22]][8] * 20;
               }
               break;
            case 6:
               energy -= bonusTable2[type][8];
               if (energy < 0) {
                  energy = 0;
               }
               break;
            case 7:
               lastTickTime -= bonusTable2[type][8];
               if (lastTickTime < 0) {
                  lastTickTime = 0;
               }
               break;
            case 8:
               dirtyFlag = false;
               budget = 0;
               activeUnits = 0;
               break;
            case 9:
               bonusLevel -= bonusTable2[type][8];
               if (bonusLevel < 0) {
                  bonusLevel = 0;
               }
               break;
            case 10:
               bonusBase -= bonusTable2[type][8];
            }

            drawUnitAt(type, x, y);
         }
      } else {
         refreshAround(x, y);
      }
   }

   private static final void reduceMorale(int flags) {
      if ((flags & 8) == 8) {
         if ((flags & 16) == 16) {
            baseScore -= 30;
         } else {
            baseScore -= 20;
         }
      } else if ((flags & 16) == 16) {
         baseScore -= 15;
      }

      if (baseScore < 0) {
         baseScore = 0;
      }

   }

   public static final int mapTileCode(int code) {
      switch(code) {
      case 8:
         return 12;
      case 9:
         return 5;
      case 10:
         return 10;
      case 11:
         return 11;
      case 12:
         return 7;
      case 13:
         return 9;
      case 14:
         return 6;
      case 15:
         return 8;
      case 16:
         return 56;
      case 17:
         return 58;
      case 18:
         return 60;
      case 19:
         return 62;
      case 20:
         return 54;
      case 21:
         return 48;
      case 22:
         return 50;
      case 23:
         return 52;
      case 24:
         return 57;
      case 25:
         return 59;
      case 26:
         return 61;
      case 27:
         return 63;
      case 28:
         return 55;
      case 29:
         return 49;
      case 30:
         return 51;
      case 31:
         return 53;
      case 32:
         return 33;
      case 33:
         return 34;
      case 34:
         return 13;
      case 35:
         return 14;
      default:
         return -1;
      }
   }

   private static final void loadImages2() {
      try {
         cursorImage = loadSpriteImage((short)25100, (byte)-1, (short[])null);
         imageBanner = loadSpriteImage((short)25092, (byte)-1, (short[])null);
         logoImage = loadSpriteImage((short)25099, (byte)-1, (short[])null);
         arrowUp = loadSpriteImage((short)25103, (byte)-1, (short[])null);
         arrowDown = loadSpriteImage((short)25106, (byte)-1, (short[])null);
         arrowImage = loadSpriteImage((short)25105, (byte)-1, (short[])null);
         arrowLeft = loadSpriteImage((short)25098, (byte)-1, (short[])null);
      } catch (Exception e) {
         // images that fail to load are left as they are
      }

   }
}
