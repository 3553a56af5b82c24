import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
   private static byte[][] resourceData;
   private static byte[][][] resourceGroups;
   private static byte[] mapBytes;
   private static byte[] extraBytes;
   private static int viewX;
   private static int viewY;
   private static int viewStep;
   private static byte currentSlot;
   private static short[] xValues;
   private static short[] yValues;
   private static short[] widthValues;
   private static short[] heightValues;
   private static short[] typeValues;
   public static int[] keyQueue = new int[1];
   public static int keyQueueSize;
   private static boolean isReady = false;
   public static boolean showIntro = false;
   private static int animationTick = 0;
   private static boolean isActive = false;
   private static boolean isVisible;
   private static int regionX;
   private static int regionY;
   public static Image[] images;
   public static short[][] shapeData;
   public static short selectedValue;
   public static int progressPercent;
   private static int viewWidth = 208;
   private static int viewTop = 0;
   private static int viewHeight = 208;
   private static int viewBottom = 208;
   private static int currentTrack = -1;
   private static int pendingTrack = -1;
   private static byte[] statusBytes = new byte[21];
   public static int nextTrack = -1;
   public static boolean isPlaying = false;
   private static char bulletChar;
   private static char noteChar;
   private static byte[] levelFlags;
   private static byte selectedRow;
   private static byte[] unlockFlags;
   public static byte currentChapter;
   private static short[][][] screens;
   private static short historyPos;
   private static short[] screenHistory;
   private static short[] parentScreens;
   private static short[][] screenElements;
   private static int currentScreen;
   private static int focusedElement;
   private static boolean canSelect;
   private static boolean canGoBack;
   public static GameCanvas instance;
   public static int state;
   private static boolean allowSound = true;
   public static boolean wasHidden = false;
   private static boolean resumed = false;
   public static Random random;
   private static boolean dialogOpen;
   private static boolean menuOpen;
   private static boolean roundFinished;
   public static boolean soundEnabled = false;
   private static boolean firstMenuEntry = true;
   private static long splashTime = 0L;
   private static Image splashImage = null;
   private static int[][] keyTimings = {{2, 200, 0, 0}, {3, 200, 0, 0}, {0, 200, 0, 0}, {1, 200, 0, 0}, {5, -1, 0, 0},
         {4, 1000, 0, 0}, {6, 1000, 0, 0}};
   private static int[][] keyCodes = {{2, 52, -3}, {3, 54, -4}, {0, 50, -1}, {1, 56, -2}, {5, -6}, {4, -7, 53, 53, -5},
         {6, 48}};
   private static byte[] itemBytes;
   public static int frameCount;
   private static Image backgroundImage;
   private static int scrollOffset;
   private static int rowHeight;
   private static int cursorX;
   private static int cursorY;
   private static int cursorFrame;
   private static boolean blinkOn;
   private static boolean hintShown;
   private static int timeLeft;
   private static int timeLimit;
   private static int bonusTime;
   private static int comboCount;
   private static int maxCombo;
   private static int hitCount;
   private static byte[] externalData;
   private static boolean won;
   private static boolean bonusActive;
   public static boolean demoMode;
   private static boolean hintActive;
   private static byte redrawAll = 1;
   public static int selectedItem = 0;
   public static int coins = 0;
   public static byte redrawHud = 1;
   public static String playerName;
   public static short[] highScores;
   private static byte returnMenu;
   private static boolean hudHidden;
   private static int loadingPercent;
   private static boolean showLoadingBar;
   private static boolean storyMode;
   private static boolean keysLocked = false;
   private static boolean tutorialShown;
   private static boolean helpShown;
   private static boolean musicOn = true;
   private static boolean vibrationOn = true;
   private static byte[] resultTypes = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
   private static int[] resultScores = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
   private static byte[] resultLevels = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
   private static byte[] resultRanks = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
   private static String[] resultNames = {"", "", "", "", "", "", "", "", "", ""};
   private static int resultIndex = 0;
   private static int stageCount;
   private static int stageIndex;
   private static int bossHealth;
   private static int bossPhase;
   private static boolean introDone;
   private static int levelScore;
   private static int baseScore;
   private static int timeBonus;
   private static int[] itemLevels = {0, 0, 0, 0, 6};
   private static int[] itemUses = {0, 0, 0, 0, 0};
   private static short[] itemEffects = {-5, 5, 2, 4, 6};
   private static byte[] itemBoosted = {0, 0, 0, 0, 0};
   private static short[] itemPrices = {10, 20, 20, 40, 2};
   private static int[] itemCounts = {0, 0, 0, 0, 0};
   private static int[] itemCharges = {0, 0, 0, 0, 0};
   private static int[] itemScores = {0, 0, 0, 0, 0};
   private static int[] itemLimits = {5, 2, 3, 4, 6};
   private static int cycleCount;
   private static byte bonusFlags = 0;
   private static boolean levelLoaded;
   private static boolean startAtMenu;
   private static byte redrawBackground = 0;
   private static Image menuOverlay;
   public static Image overlayImage;
   private static int overlayTimer;
   private static boolean pauseShown;
   private static boolean confirmShown;
   private static boolean exitConfirm;
   private static boolean shopOpen;
   private static boolean rankingShown;
   public static boolean titleLoaded = false;
   public static int currentLevel;
   public static int initialStage;
   public static int levelCount;
   public static int bestCombo;
   public static boolean resumeSaved;
   public static short lastScore;
   public static boolean shopVisible;
   private static Image shopImage;
   public static byte menuPhase;
   public static boolean rankingVisible;

   public static final void processInput(long elapsed) {
      handleKeyQueue();
   }

   private static final void drawScreen(Graphics graphics) {
      drawMenuBackground(graphics);
      for (int i = 0; i < screenElements.length; i++) {
         drawElement(graphics, screenElements[i]);
      }
   }

   private static final void openScreen(int screenId) {
      if (screenId < 0) {
         if (screenId != -1) {
            state = 666;
            return;
         }
         if (historyPos < 0) {
            return;
         }
         screenHistory[historyPos] = -1;
         if (historyPos == 0) {
            historyPos = 7;
         } else {
            historyPos--;
         }
         if (screenHistory[historyPos] == -1) {
            historyPos = -1;
            return;
         }
         screenId = screenHistory[historyPos];
      } else {
         if (screenId == 0) {
            historyPos = 0;
         } else if (++historyPos == screenHistory.length) {
            historyPos = 0;
         }
         screenHistory[historyPos] = (short) screenId;
      }
      screenElements = screens[screenId];
      currentScreen = screenId;
      for (int i = 0; i < screenElements.length; i++) {
         focusedElement = i;
         initElement(screenElements[i]);
      }
      focusedElement = -1;
      refreshScreen(1);
   }

   private static final void handleKeyQueue() {
      for (int i = 0; i < keyQueueSize; i++) {
         int key;
         if ((key = keyQueue[i]) == 0) {
            moveFocus(0, -1);
         }
         if (key == 1) {
            moveFocus(0, 1);
         }
         if (key == 2) {
            moveFocus(-1, 0);
         }
         if (key == 3) {
            moveFocus(1, 0);
         }
         if (key == 4) {
            selectFocused();
            keyQueueSize = 0;
         }
         if (key == 5) {
            goBack();
            keyQueueSize = 0;
         }
      }
      keyQueueSize = 0;
   }

   private static final void moveFocus(int dx, int dy) {
      playEffect("/s04");
      moveInElement(screenElements[focusedElement], dx, dy);
   }

   private static final void selectFocused() {
      if (canSelect) {
         playEffect("/s02");
         activateElement(screenElements[focusedElement]);
      }
   }

   private static final void goBack() {
      if (!canGoBack) {
         return;
      }
      playEffect("/s03");
      if (parentScreens[currentScreen] < -1) {
         historyPos = -1;
         closeMenus();
         return;
      }
      openScreen(parentScreens[currentScreen]);
   }

   private static final ByteArrayInputStream readRecord(int recordId) {
      ByteArrayInputStream stream = null;
      String storeName = "CAESAR";
      String[] storeNames = null;
      try {
         storeNames = RecordStore.listRecordStores();
      } catch (Exception e1) {}
      if (storeNames != null) {
         try {
            for (int i = 0; i < storeNames.length; i++) {
               if (storeNames[i].compareTo(storeName) == 0) {
                  RecordStore store;
                  byte[] record;
                  if ((record = (store = RecordStore.openRecordStore(storeName, false)).getRecord(recordId)) != null) {
                     stream = new ByteArrayInputStream(record);
                  }
                  store.closeRecordStore();
                  return stream;
               }
            }
            return stream;
         } catch (Exception e1) {}
      }
      return stream;
   }

   private static final boolean writeRecord(int recordId, ByteArrayOutputStream stream) {
      boolean written = false;
      try {
         byte[] data = stream.toByteArray();
         RecordStore store;
         // a fresh store gets its two record slots first
         if ((store = RecordStore.openRecordStore("CAESAR", true)).getNextRecordID() <= 1) {
            store.addRecord(null, 0, 0);
            store.addRecord(null, 0, 0);
         }
         store.setRecord(recordId, data, 0, data.length);
         store.closeRecordStore();
         written = true;
      } catch (Exception e1) {}
      return written;
   }

   private static final void drawElement(Graphics graphics, short[] element) {
      switch (element[0]) {
         case 0:
            drawText(graphics, element);
            return;
         case 1:
            drawButton(graphics, element);
            return;
         case 2:
            drawButton(graphics, element);
            return;
         case 3:
            drawList(graphics, element);
            return;
         case 4:
            drawSlider(graphics, element);
            return;
         case 5:
            drawOption(graphics, element);
            return;
         case 6:
            drawPicture(graphics, element);
            return;
         case 7:
            drawScrollText(graphics, element);
            return;
         case 8:
            drawFrame(graphics, element);
            return;
         case 9:
            drawList(graphics, element);
            return;
         default:
            return;
      }
   }

   private static final void initElement(short[] element) {
      switch (element[0]) {
         case 0:
            return;
         case 1:
            initButton(element);
            return;
         case 2:
            initCheckButton(element);
            return;
         case 3:
            initScrollable(element);
            return;
         case 4:
            initSlider(element);
            return;
         case 5:
            initOption(element);
            return;
         case 6:
            initScrollable(element);
            return;
         case 7:
            initScrollable(element);
            return;
         case 8:
            return;
         case 9:
            initScoreList(element);
            return;
         default:
            return;
      }
   }

   private static final void activateElement(short[] element) {
      switch (element[0]) {
         case 0:
            return;
         case 1:
            activateButton(element);
            return;
         case 2:
            toggleCheck(element);
            return;
         case 3:
            activateList(element);
            return;
         case 4:
            activateButton(element);
            return;
         case 5:
            activateOption(element);
            return;
         case 6:
            return;
         case 7:
            return;
         case 8:
            return;
         case 9:
            activateList(element);
            return;
         default:
            return;
      }
   }

   private static final void moveInElement(short[] element, int dx, int dy) {
      switch (element[0]) {
         case 0:
            return;
         case 1:
            moveButton(element, dx, dy);
            return;
         case 2:
            moveCheck(element, dx, dy);
            return;
         case 3:
            scrollList(element, dx, dy);
            return;
         case 4:
            moveSlider(element, dx, dy);
            return;
         case 5:
            moveOption(element, dx, dy);
            return;
         case 6:
            return;
         case 7:
            scrollList(element, dx, dy);
            return;
         case 8:
            return;
         case 9:
            scrollList(element, dx, dy);
            return;
         default:
            return;
      }
   }

   private static final void runMenuAction(int action) {
      switch (action) {
         case 0:
            applyToggle(true);
            return;
         case 1:
            applyToggle(false);
            return;
         case 2:
            openMenu(returnMenu);
            return;
         case 3:
            openMenu((byte) -1);
            return;
         case 4:
            startNewGame();
            return;
         case 5:
            continueGame();
            return;
         case 6:
            showHelp();
            return;
         case 7:
            showAbout();
            return;
         case 8:
            showRanking();
            return;
         case 9:
            return;
         case 10:
            confirmExit();
            return;
         case 11:
            cancelExit();
            return;
         default:
            return;
      }
   }

   private static final void update(long elapsed) {
      updateTimers(elapsed);
      if (resumed) {
         resumed = false;
      }
      switch (state) {
         case 2:
            advanceSplash(elapsed, 19);
            return;
         case 3:
            advanceSplash(elapsed, 20);
            if (state == 20) {
               setRepaint(true);
               return;
            }
            break;
         case 4:
            setRepaint(false);
            releaseMenuData();
            setLoadProgress(1);
            releaseImages();
            System.gc();
            images = null;
            random = new Random();
            random.setSeed(elapsed);
            setLoadProgress(10);
            loadImageSet(2);
            setLoadProgress(13);
            loadImageSet(0);
            setLoadProgress(17);
            loadImageSet(1);
            setLoadProgress(18);
            loadImageSet(3);
            setLoadProgress(20);
            resetLevelStats();
            restoreState();
            setLoadProgress(25);
            loadStageData();
            initField();
            setLoadProgress(45);
            loadPlayerSprites();
            scrollOffset = 0;
            rowHeight = 24;
            setLoadProgress(50);
            loadMapImages();
            setLoadProgress(55);
            setupMap();
            setLoadProgress(60);
            resetCamera();
            prepareLevel();
            setLoadProgress(65);
            selectSoundBank(2);
            startStage(initialStage);
            setLoadProgress(95);
            if ((bonusFlags & 2) >> 1 == 1) {
               applyDoubleBonus();
            }
            if ((bonusFlags & 1) == 1) {
               applySingleBonus();
            }
            finishLevelSetup();
            setLoadProgress(100);
            finishLoading();
            levelLoaded = true;
            if (resumeSaved) {
               setPaused(false);
               applyBonus();
            }
            clearKeys();
            resetTimers();
            setViewport(0, 0, 208, 208);
            state = 5;
            setRepaint(true);
            return;
         case 5:
            updateIntro();
            System.gc();
            return;
         case 13:
            showLoadingBar = true;
            repaintNow();
            setRepaint(false);
            loadingPercent = 10;
            repaintNow();
            releaseMenuImages();
            loadCommonData();
            loadingPercent = 30;
            repaintNow();
            loadBackground();
            loadingPercent = 40;
            repaintNow();
            loadSounds();
            loadingPercent = 60;
            repaintNow();
            loadTexts();
            System.gc();
            loadingPercent = 90;
            setLoadProgress(10);
            loadImageSet(4);
            loadingPercent = 100;
            state = 7;
            showLoadingBar = false;
            setRepaint(true);
            // falls through to the loaded state
         case 7:
            repaintNow();
            System.gc();
            if (startAtMenu) {
               state = 14;
               return;
            }
            state = 4;
            return;
         case 8:
            updateResults(elapsed);
            return;
         case 9:
            if (!roundFinished) {
               updatePlay(elapsed);
               return;
            }
            resultIndex = 0;
            while (resultIndex < resultTypes.length - 1) {
               resultTypes[resultIndex] = -2;
               resultScores[resultIndex] = -2;
               resultLevels[resultIndex] = -2;
               resultRanks[resultIndex] = -2;
               resultNames[resultIndex] = "";
               resultIndex++;
            }
            resultIndex = 0;
            lastScore = computeScore();
            if (currentLevel != -1 && lastScore > highScores[currentLevel]) {
               highScores[currentLevel] = lastScore;
            }
            saveProgress();
            state = 8;
            showResults();
            if (won) {
               playEffect("/s19");
               return;
            }
            playEffect("/s20");
            return;
         case 10:
            updatePause(elapsed);
            return;
         case 12:
            playTrack(0);
            stopTrack(0);
            GameMidlet.quit();
            return;
         case 14:
            setRepaint(false);
            releaseGameData();
            freeSceneImages();
            clearMap();
            System.gc();
            releaseSounds();
            releaseImages();
            System.gc();
            setLoadProgress(10);
            if (!titleLoaded) {
               loadTitleAssets();
               titleLoaded = true;
            }
            images = null;
            selectSoundBank(1);
            setKeyMapping(keyCodes, keyTimings);
            setLoadProgress(40);
            loadMenuGraphics();
            loadImageSet(3);
            setLoadProgress(50);
            loadImageSet(1);
            setLoadProgress(55);
            loadImageSet(4);
            setLoadProgress(60);
            loadMenuTexts();
            setLoadProgress(70);
            loadMenuSounds();
            initMenuState();
            setLoadProgress(90);
            buildMenus();
            finishLoading();
            setLoadProgress(100);
            state = 15;
            if (firstMenuEntry) {
               menuPhase = 0;
               showIntro = true;
               firstMenuEntry = false;
            } else {
               playEffect("/s01");
            }
            clearKeys();
            resetTimers();
            setViewport(0, 0, 208, 208);
            setRepaint(true);
            return;
         case 15:
            updateMenu(elapsed);
            return;
         case 16:
            playTrack(0);
            releaseMenu();
            releaseImages();
            System.gc();
            setLoadProgress(1);
            setKeyMapping(keyCodes, keyTimings);
            setLoadProgress(10);
            loadScenario();
            setLoadProgress(30);
            loadScenarioImages();
            setLoadProgress(60);
            loadScenarioText();
            setLoadProgress(80);
            prepareScenario();
            startScenario();
            setLoadProgress(100);
            playEffect("/s22");
            state = 17;
            return;
         case 17:
            updateScenario(elapsed);
            return;
         case 19:
            setRepaint(false);
            advanceSplash(elapsed, 19);
            System.gc();
            initDisplay();
            levelCount = getLevelCount();
            highScores = new short[levelCount];
            currentChapter = 0;
            loadCommonData();
            loadSettings();
            setOrigin(0, 0);
            setSoundOptions(false, true);
            setRepaint(false);
            bulletChar = '\u25e6';
            noteChar = '\u266b';
            random = new Random();
            random.setSeed(elapsed);
            loadTexts();
            startAtMenu = true;
            loadSounds();
            loadRecords();
            resetProgress();
            initMenus();
            loadImageSet(4);
            selectSoundBank(0);
            setKeyMapping(keyCodes, keyTimings);
            state = 3;
            return;
         case 20:
            processInput(elapsed);
            updateTitle(elapsed);
            return;
         case 21:
            setRepaint(false);
            saveProgress();
            openRanking();
            state = 22;
            setRepaint(true);
            return;
         case 22:
            updateRanking(elapsed);
            return;
         default:
            setRepaint(false);
            state = 2;
            break;
      }
   }

   private static final void onShow() {
      if (wasHidden) {
         resumed = true;
      }
      redrawHud = 1;
      redrawAll = 1;
      redrawBackground = 1;
      if (state != 10) {
         setViewport(0, 0, 208, 208);
         repaintNow();
      }
      reloadAssets();
      if (state == 15 && soundEnabled) {
         resumeTrack(3);
      }
      if (state == 9 || state == 10) {
         loadCommonData();
         restoreState();
         finishLoading();
      }
   }

   private static final void onHide() {
      if (state == 9 || state == 10) {
         freeSceneImages();
         releaseSounds();
         System.gc();
      }
      if (state == 9) {
         if (!pauseShown && !dialogOpen && !shopOpen && !shopVisible && !bonusActive && !hintActive && !menuOpen) {
            openPauseMenu();
            stopAnimations();
            buildPauseMenu();
            pauseShown = true;
            overlayImage = menuOverlay;
            overlayTimer = -1;
         }
         if (soundEnabled) {
            playTrack(0);
         }
      } else if (state == 10) {
         if (soundEnabled) {
            playTrack(0);
         }
      } else if (state == 15 && soundEnabled) {
         pauseTrack(3);
      }
      stopTrack(0);
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      if (soundEnabled) {
         try {
            if (event.equals("endOfMedia")) {
               isPlaying = false;
               currentTrack = -1;
               if (nextTrack != -1) {
                  playTrack(nextTrack);
               }
            } else {
               handlePlayerEvent(player, event, eventData);
            }
            return;
         } catch (Exception e1) {
            return;
         }
      }
   }

   private static final void paintState(Graphics graphics) {
      switch (state) {
         case 2:
            drawSplash(graphics, "/B.png");
            break;
         case 3:
         case 19:
            drawSplash(graphics, "/D.png");
            break;
         case 4:
            if (redrawBackground != 0) {
               loadBackground();
               drawLoadingBackground(graphics);
               releaseImages();
               System.gc();
               redrawBackground = 0;
            }
            drawLoadingProgress(graphics);
            break;
         case 5:
            if (redrawBackground != 0) {
               loadBackground();
               drawLoadingBackground(graphics);
               releaseImages();
               System.gc();
               redrawBackground = 0;
               levelLoaded = true;
            }
            drawLoadingProgress(graphics);
            break;
         case 7:
            drawLoadingBackground(graphics);
            break;
         case 8:
            drawResults(graphics);
            break;
         case 9:
            drawGame(graphics);
            if (!hudHidden) {
               drawHud(graphics);
            }
            drawOverlay(graphics);
            break;
         case 10:
            drawPauseMenu(graphics);
            drawHud(graphics);
            drawOverlay(graphics);
            break;
         case 13:
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
            break;
         case 14:
            if (redrawBackground != 0) {
               loadBackground();
               drawLoadingBackground(graphics);
               releaseImages();
               System.gc();
               redrawBackground = 0;
            }
            drawLoadingProgress(graphics);
            break;
         case 15:
            drawMenuScreen(graphics);
            if (menuPhase == -1) {
               if (shopVisible) {
                  drawShop(graphics);
                  overlayImage = menuOverlay;
                  drawOverlay(graphics);
                  drawHud(graphics);
                  break;
               }
               if (rankingVisible) {
                  drawRanking(graphics);
                  overlayImage = menuOverlay;
                  drawOverlay(graphics);
                  drawHud(graphics);
                  break;
               }
               drawScreen(graphics);
               drawOverlay(graphics);
            }
            break;
         case 16:
            if (redrawBackground != 0) {
               loadBackground();
               drawLoadingBackground(graphics);
               releaseImages();
               System.gc();
               redrawBackground = 0;
            }
            drawLoadingProgress(graphics);
            break;
         case 17:
            drawScenario(graphics);
            break;
         case 20:
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(9480353);
            graphics.fillRect(0, 0, 208, 208);
            drawScreen(graphics);
            drawOverlay(graphics);
            break;
         case 22:
            drawRecords(graphics);
            break;
         default:
            break;
      }
      if (showLoadingBar) {
         graphics.setClip(0, 0, 208, 208);
         graphics.setColor(16711680);
         graphics.drawLine(34, 126, 172, 126);
         graphics.drawLine(34, 131, 172, 131);
         graphics.drawLine(34, 126, 34, 131);
         graphics.drawLine(172, 126, 172, 131);
         graphics.fillRect(34, 126, 138 * loadingPercent / 100, 5);
      }
   }

   private static final void advanceSplash(long elapsed, int nextState) {
      splashTime += elapsed;
      if (splashTime > 2000L) {
         state = (byte) nextState;
         splashImage = null;
         splashTime = 0L;
      }
   }

   private static final void drawSplash(Graphics graphics, String imagePath) {
      if (splashImage == null) {
         try {
            splashImage = Image.createImage(imagePath);
         } catch (Exception e1) {}
      }
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 208, 208);
      graphics.drawImage(splashImage, 104, 104, 3);
   }

   public static final void setExternalData(byte[] data) {
      externalData = data;
   }

   private static final String getLabelText(int labelId) {
      String text = "";
      switch (labelId) {
         case 0:
            text = new StringBuffer().append(text).append(itemPrices[selectedItem]).toString();
            break;
         case 84:
            text = new StringBuffer().append(text).append(coins).toString();
            break;
         case 85:
            text = new StringBuffer().append(text).append(12 - itemUses[selectedItem]).toString();
            break;
         case 86:
            text = new StringBuffer().append(text).append(3 - itemLimits[selectedItem]).toString();
            break;
         case 90:
            text = new StringBuffer().append(text).append(itemLevels[selectedItem]).toString();
            break;
         case 92:
            if (itemBoosted[selectedItem] != 1 && (itemStates[selectedItem] & 0x40) >> 6 != 1) {
               text = new StringBuffer().append(text).append(Math.abs(itemEffects[selectedItem])).toString();
               break;
            }
            if (itemEffects[selectedItem] < 0) {
               text = new StringBuffer().append(text).append(Math.abs(itemEffects[selectedItem]) - 20).toString();
               break;
            }
            text = new StringBuffer().append(text).append(Math.abs(itemEffects[selectedItem]) + 20).toString();
            break;
         case 122:
            text = new StringBuffer().append(text).append(12 - itemCharges[selectedItem]).toString();
            break;
         case 125:
            text = new StringBuffer().append(text).append(itemCounts[selectedItem]).toString();
            break;
         case 127:
            text = new StringBuffer().append(text).append(playerName).toString();
            break;
         case 128:
            {
               int total = baseScore;
               for (int i = 0; i < itemScores.length; i++) {
                  total += itemScores[i];
               }
               text = new StringBuffer().append(text).append(total).toString();
               break;
            }
         case 132:
            {
               int total = 0;
               for (int i = 0; i < itemScores.length; i++) {
                  total += itemScores[i];
               }
               text = new StringBuffer().append(text).append(total).toString();
               break;
            }
         case 133:
            text = new StringBuffer().append(text).append(bestCombo).toString();
            break;
         default:
            break;
      }
      return text;
   }

   private static short[] getLabelGlyphs(int labelId) {
      return toGlyphs(getLabelText(labelId));
   }
}
