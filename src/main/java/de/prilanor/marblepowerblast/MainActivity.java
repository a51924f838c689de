/*
 * Runs the game's single Android activity: it picks store-specific links, billing and ad settings,
 * sets up a 2048x1536 virtual screen, and then drives the game through LoadContent (splash screen
 * only), loadGameData (levels, screens, save file, billing) and the per-frame Update and Draw
 * pair. Screens change through switchGameMode, which keeps the outgoing screen and cross-fades it
 * out. Update lowers defaultSceneColorFadeOut to zero, and Draw paints the old screen with that
 * tint. Coins, level progress and counters go to an XML save file and, when signed in, to cloud
 * storage; cloud data comes back through loadCloudDataResult into loadGameState. Purchase
 * callbacks credit coins and save at once, and interstitial ads are loaded and shown on the UI
 * thread.
 */
package de.prilanor.marblepowerblast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.GamePadState;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InappProductInfo;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.xmlDoc;
import com.prilanor.engine.xmlDocWriter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import de.prilanor.billingserviceGoogle.CBillingService;
import de.prilanor.cgameserviceclientGoogle.CGameServiceClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

public class MainActivity extends GameActivity implements GameListener, PurchasesUpdatedListener
{
	
	/**
	 * Store build selector. onCreate switches on market to set links, billing, ad unit ID and
	 * platform name. Values with no case there, such as EMARKET_SAMSUNGAPP, keep the field
	 * defaults.
	 */
	enum EMARKET
	{ 	EMARKET_AMAZON,
		EMARKET_TSTORE,
		EMARKET_ANDROID,
		EMARKET_APIT,
		EMARKET_OPERAMS,
		EMARKET_YANDEX,
		EMARKET_JAPANTAIWAN,
		EMARKET_SAMSUNGAPP,
		EMARKET_BLACKBERRY
	}
	
	
	
	static int panelXOffset = 270;
	static int panelYOffset = -317;
	
	
	/**
	 * Number of level files loadGameData creates and the number of level elements saveGameState
	 * writes. loadGameState reads as many as the save file holds.
	 */
	int levels = 50;
	/**
	 * Ad unit ID passed to InterstitialAd.load; onCreate replaces it for several markets.
	 */
	String interstitialPublisherID = "YOUR_ADMOB_INTERSTITIAL_ID";
	/**
	 * Both service clients are built during field initialisation, before onCreate runs. The
	 * activity forwards its lifecycle and result callbacks to them.
	 */
	CGameServiceClient gameServiceClient = new CGameServiceClient(this);
	CBillingService billingService = new CBillingService(this);
	/**
	 * Fixed to EMARKET_ANDROID; the switch in onCreate and the branch in showMoreGames both read
	 * it.
	 */
	public EMARKET market = EMARKET.EMARKET_ANDROID; 

	String MoreGamesLink = "http://games.example/gameslist.php";
	/**
	 * Filled in by onCreate for some markets; markets that don't set it keep this initial value.
	 */
	String marketLink = "";
	String fullVersionLink = "";
	String platform = "android";
	
	CRectangle screenSize;
	CSplashScreen splashScreen;
	CMenuScreen menuScreen;
	CHelpScreen helpScreen;
	CGameLoopScreen gameLoop;
	CGameOverPanel gameOverPanel;
	
	AlertDialog.Builder BuyDialog;
	SpriteFont stdFont;
	CTimedSound coinsAddSnd;

	
	/**
	 * The current screen is updated and drawn every frame. The last screen is drawn only while the
	 * fade alpha is above zero, and is told it disappeared when the fade ends.
	 */
	public GameScreen currentGameScreen = null,lastGameScreen = null;
	/**
	 * Tint for the outgoing screen. switchGameMode resets it to opaque white, and Update lowers
	 * all four channels together to zero.
	 */
	Color defaultSceneColorFadeOut = new Color(Color.White);
	/**
	 * Seconds since the last real screen change. Update stops adding once it reaches 10.
	 */
	public float globalScreenTimer = 0;
	
	Vector<GameScreen> gameScreens = new Vector<GameScreen>(); 
	/**
	 * While its bshow flag is set, this panel takes the updates away from the current screen and
	 * is drawn above everything.
	 */
	CPurchasePanel purchasePanel = null;
	
	/**
	 * Set by the MobileAds initialisation callback; loadFullScreenAd returns early until it is
	 * true.
	 */
	private boolean mobileAdsInitalized = false;
	
	/**
	 * Filled by loadGameData only when billing is enabled, and then handed to
	 * billingService.initInApp.
	 */
	ArrayList<String> skuList = new ArrayList<String>();
	boolean bShowBuyDialog = false;
	boolean noBilling = true;
	String adRemoveSKU = "id_removead";
	String coins400_SKU = "id_400coins";
	String coins800_SKU = "id_800coins";
	String coins2400_SKU = "id_2400coins";
	String coins8000_SKU = "id_8000coins";
	String coins24000_SKU = "id_24000coins";
	/**
	 * Price labels for the coin packs. They read "buy" until onGetInAppProductInfoResult supplies
	 * a non-empty price.
	 */
	String coins400_SKU_Cost="buy";
	String coins800_SKU_Cost="buy";
	String coins2400_SKU_Cost="buy";
	String coins8000_SKU_Cost="buy";
	String coins24000_SKU_Cost="buy";
	

	int theme = 0;
	String configFileName = "config.cfg";
		
	/**
	 * coinsInt is the displayed coin count that updateCouins moves towards coins. coinsString is
	 * its text, and coinsTimer is the delay before the next counting step.
	 */
	String coinsString = "";
	float coinsTimer=0;
	int coinsInt=0;
	
	/**
	 * Counted down by Update while it is positive.
	 */
	float adTimer =0;
	/**
	 * Makes GameMode the current screen and keeps the previous one for the cross-fade. The fade
	 * colour and screen timer are reset only on a real change. Called with the current screen, it
	 * skips that reset but still runs startMode and then endMode on that same screen. startMode on
	 * the new screen always runs before endMode on the old one.
	 */
	public void switchGameMode(GameScreen GameMode)
	{
		if(GameMode !=currentGameScreen)
		{
			globalScreenTimer = 0;
			defaultSceneColorFadeOut.a= 1;
			defaultSceneColorFadeOut.b= 1;
			defaultSceneColorFadeOut.g= 1;
			defaultSceneColorFadeOut.r= 1;
		}
		lastGameScreen = currentGameScreen;
		currentGameScreen = GameMode;		
		GameMode.startMode();
		
		if(lastGameScreen != null)
			lastGameScreen.endMode();
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature must come before any content is set, so these calls precede
		// setContentView and super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		
		// Store-specific setup. EMARKET_ANDROID is the only case that enables the rating dialog
		// and the license screen on start. Markets without a case keep billing off, because
		// noBilling starts true.
		switch(market)
		{
		case EMARKET_ANDROID:
			MoreGamesLink = "market://search?q=pub:SamplePublisher";
			noBilling = false;
			fullVersionLink = "market://details?id="+getPackageName()+"adfree";
			marketLink = "market://details?id="+getPackageName();
            bShowBuyDialog = true;
			showLicenseScreenOnStart = true;
			useMediaButtons = true;
			break;
		case EMARKET_OPERAMS:
			MoreGamesLink = "market://search?q=pub:SamplePublisher";
			noBilling = false;
			marketLink = "market://details?id="+getPackageName();
			interstitialPublisherID = "YOUR_ADMOB_INTERSTITIAL_ID_OPERA";
			bShowBuyDialog = false;
			platform = "opera";
			break;
		case EMARKET_BLACKBERRY:
			MoreGamesLink = "http://appworld.blackberry.com/webstore/vendor/87726";
			fullVersionLink = "http://appworld.blackberry.com/webstore/content/54776698";
			marketLink = "http://appworld.blackberry.com/webstore/content/54776697";
			interstitialPublisherID = "YOUR_ADMOB_INTERSTITIAL_ID_BLACKBERRY";
			platform = "blackberry";
			soundChannels = 8;
			noBilling = true;
			break;
		case EMARKET_YANDEX:
			MoreGamesLink = "market://search?q=pub:SamplePublisher";
			interstitialPublisherID = "YOUR_ADMOB_INTERSTITIAL_ID_YANDEX";
			platform = "yandex";
			noBilling = true;
			break;
		case EMARKET_AMAZON:
			MoreGamesLink = "amzn://apps/android?p="+getPackageName()+"&showAll=1";
			noBilling = false;
			interstitialPublisherID = "YOUR_ADMOB_INTERSTITIAL_ID_AMAZON";
			platform = "amazon";
			useMediaButtons = false;
			break;
		}
		
		// Runs before the isTV test below, which turns the license screen off on TV devices even
		// in the EMARKET_ANDROID build.
		checkTVMode();
		
		if(isTV)
		{
			showLicenseScreenOnStart = false;
		}
		
		// The game draws into a fixed 2048x1536 virtual resolution, scaled to the screen width.
		// This setting and the listener are in place before super.onCreate runs.
		setScaleToWidth(true);
		screenSize = new CRectangle(0,0,2048, 1536);
		setNativeResolution(screenSize.Width,screenSize.Height);
		setGameListener(this);
	
		setContentView(R.layout.main);
		
		super.onCreate(savedInstanceState);
		
		// The game service client is set up only after the engine's onCreate has run.
		gameServiceClient.onCreate(CGameServiceClient.PopUpPosition.TOP_CENTER, true, true,true);

		// snap the texture scale to 8, 4 or 2, never below 1
		float factor = scalefactor;
		// For example, scalefactor 3.2 becomes 2. Values between 1 and 2, such as 1.5, pass
		// through unchanged because no branch matches them.
		if(scalefactor>=8)
		{
			factor = 8;
		}else if(scalefactor>=4)
		{
			factor = 4;
		}else if(scalefactor>=2)
		{
			factor = 2;
		}else if(scalefactor<1)
		{
			factor = 1;
		}
		
		// The EMARKET_BLACKBERRY build raises the factor to at least 1.6. For example, scalefactor
		// 1.2 becomes 1.6, which gives a texture scale of 0.625.
		if(market == EMARKET.EMARKET_BLACKBERRY && factor<1.6f)
		{
			factor = 1.6f;
		}
		
		
		// Initialisation finishes asynchronously. Until this callback runs, loadFullScreenAd loads
		// nothing.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
                mobileAdsInitalized = true;
		    }
		});

		// The texture scale is the reciprocal of the snapped factor, so a factor of 4 gives 0.25.
		textureScaleFactor = 1f/factor;
	}

	
	/**
	 * Opens marketLink with ACTION_VIEW in whatever app handles that URI.
	 */
	public void showShopPage()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketLink));
        startActivity(intent);
	}
	

	
	/**
	 * Billing library callback, passed straight to billingService.
	 */
	@Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        billingService.onPurchasesUpdated(billingResult, purchases);
    }

	
	
	/**
	 * On regaining focus the system bars are hidden again, and once loadGameData has finished the
	 * music restarts.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideBar();
            if(allLoaded){
                playMusic();
            }
        }
    }
	
	
	boolean isGameClientActive()
	{
		return gameServiceClient.isActive();
	}
	
	public boolean isInappBillingAvailable()
	{
		return billingService.isActive();
	}
	
	 
	public void buyItem(String productId)
	{
		billingService.buyItem(productId);
	}
	
	
	
	
	/**
	 * Reads the noSound and noMusic flags from the config file. If the file can't be opened, the
	 * current values stay as they are.
	 */
	public void loadConfig()
	{		
		xmlDoc configDoc =  MiscHelper.openDoc(getLoadPath(configFileName));
		
		if(configDoc != null)
		{
			Element rootNode = MiscHelper.loadDoc(configDoc);
			noSound = MiscHelper.parseBooleanOfElementAttribute(rootNode, "noSound");
			noMusic = MiscHelper.parseBooleanOfElementAttribute(rootNode, "noMusic");
			MiscHelper.closeOpenDoc(configDoc);
		}
	}
	
	/**
	 * Writes the same two flags that loadConfig reads, as attributes of a cfg root. Nothing is
	 * written if startDoc returns null.
	 */
	public void saveConfig()
	{
		String configpath = getSavePath(configFileName);
		xmlDocWriter xmlWriter = MiscHelper.startDoc(configpath,"cfg");
		if(xmlWriter != null)
		{
			MiscHelper.writeAttribute(xmlWriter,"noSound",Boolean.toString(noSound));
			MiscHelper.writeAttribute(xmlWriter,"noMusic",Boolean.toString(noMusic));
			MiscHelper.endDoc(xmlWriter,configpath,"cfg");
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * menuScreen exists only after loadGameData has finished, which is why its resume call waits
	 * for allLoaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(billingService != null)
			billingService.onResume();
		if(gameServiceClient != null) 
			gameServiceClient.onResume();
		if(allLoaded)
		{
			menuScreen.onResume();
		}
		

		
		hideBar();
	}
	
	/**
	 * Update calls this in the frame the fade alpha reaches zero, to tell the outgoing screen it
	 * is no longer visible.
	 */
	public void onPreviouseScreenDisappeared()
	{
		if(lastGameScreen != null)
		{
			lastGameScreen.disappeared();
		}
	}
	
	/**
	 * Moves the displayed count towards coins every 0.04 s. Each time it takes the largest step
	 * (10000, 1000, 100, 10 or 1) that still lands below the target, so the count never
	 * overshoots. From 0 to 2345 it goes 1000, 2000, then hundreds to 2300, tens to 2340, and ones
	 * to 2345. If the display is at or above coins, it jumps straight to coins.
	 */
	public void updateCouins(float etime)
	{
		if(coinsInt<coins)
		{
			coinsTimer-=etime;
			
			if(coinsTimer<=0)
			{
				if(coinsInt<coins-10000)
				{
					coinsInt+=10000;
				}else
					if(coinsInt<coins-1000)
					{
						coinsInt+=1000;
					}else
				if(coinsInt<coins-100)
				{
					coinsInt+=100;
				}else
						if(coinsInt<coins-10)
						{
							coinsInt+=10;
						}else
				{
					coinsInt+=1;
				}
				
				updateCoinsString();
				// The timer is reset only after a step. Since it starts at 0, the first step after
				// a change happens on the very next frame.
				coinsTimer =0.04f;
			}
			
		}else
		{
			coinsInt = coins;
			updateCoinsString();
		}
	}
	
	
	@Override
    public void Update(float etime)
	{
		if(adTimer>0)
		{
			adTimer-=etime;
		}
		CButton.updateButtons(etime);
		
		// Fade speed is 700 units per second on a 0-256 alpha scale, so a full fade from white
		// takes about 0.37 s.
		double inc = 700.0f * etime;
		if(globalScreenTimer < 10)
		{
			globalScreenTimer += etime;
		}
		
		// At 60 fps inc is about 11.7, so alpha goes 1.0, 0.954 and so on, and reaches zero after
		// 22 frames. Once it is zero this block is skipped, so onPreviouseScreenDisappeared runs
		// once per fade.
		double fadeA = (256.0 * defaultSceneColorFadeOut.a);
		if(fadeA > 0)
		{
			fadeA = fadeA - inc;

			if(fadeA <= 0)
			{
				onPreviouseScreenDisappeared();
			}

			// This branch is reached only when inc is at most 1, that is on very short frames; the
			// tint then stays fully opaque.
			if(fadeA >= 255)
			{
				defaultSceneColorFadeOut.a = 1;
				defaultSceneColorFadeOut.b = 1;
				defaultSceneColorFadeOut.g = 1;
				defaultSceneColorFadeOut.r = 1;
			}else
				if(fadeA <= 0)
				{
					defaultSceneColorFadeOut.a = 0;
					defaultSceneColorFadeOut.b = 0;
					defaultSceneColorFadeOut.g = 0;
					defaultSceneColorFadeOut.r = 0;
				}else
				{
					defaultSceneColorFadeOut.a = (float) fadeA / 256.0f;
					defaultSceneColorFadeOut.b = (float) fadeA / 256.0f;
					defaultSceneColorFadeOut.g = (float) fadeA / 256.0f;
					defaultSceneColorFadeOut.r = (float) fadeA / 256.0f;
				}
		}

		if(allLoaded)
		{
			// cloudSynced works as a countdown. Positive values tick down to exactly 0. At 0,
			// while signed in, one cloud load starts, and -1 marks that load as started so it is
			// not repeated.
			if(CGameServiceClient.cloudSynced>0)
			{
				CGameServiceClient.cloudSynced-=etime;
				if(CGameServiceClient.cloudSynced<0)
					CGameServiceClient.cloudSynced = 0;
			}

			if(CGameServiceClient.cloudSynced == 0 && CGameServiceClient.signedIn)
			{
			loadFromCloud();
			CGameServiceClient.cloudSynced = -1;
			}

			// The level buttons are rebuilt here on the game loop. loadCloudDataResult only sets
			// this flag.
			if(bUpdateLevelButtons)
			{
				menuScreen.setLevelButtons();
				bUpdateLevelButtons = false;
			}

			// A count changed without updating coinsInt, such as after a purchase, rolls up
			// gradually here.
			if(coinsInt != coins)
			{
				updateCouins(etime);
			}


			billingService.checkPurchases();

		}

		// While the purchase panel is shown, the current screen gets no updates, but Draw still
		// paints it beneath the panel.
		if(purchasePanel != null && purchasePanel.bshow)
		{
			purchasePanel.update(etime);
		}else
		{
				if(currentGameScreen!=null)
				{
					currentGameScreen.update(etime);
				}
		}
		
		
	}  
	
	/**
	 * The drawing order sets the layers: the current screen at full colour, then the outgoing
	 * screen on top with the fading tint, then the purchase panel last.
	 */
	@Override
    public void Draw()
	{
			if(currentGameScreen!=null)
			{
				currentGameScreen.draw(Color.White);
			}

		
		if(defaultSceneColorFadeOut.a > 0)
		{
			if(lastGameScreen!=null)
			{
				lastGameScreen.draw(defaultSceneColorFadeOut);
			}
		}
		
		if(purchasePanel != null && purchasePanel.bshow)
		{
			purchasePanel.draw(Color.White);
		}	
	}
	

	/**
	 * Does nothing until createBuyDialog has built the dialog.
	 */
	@Override
	public void showBuyDialog() 
	{
		if(BuyDialog != null)
			BuyDialog.show();
	}
	
	String buyDialogMessage;
	String buyDialogRate;
	String buyDialogNo;
	
	/**
	 * Builds the rating prompt but does not show it. The text is German when the locale's ISO
	 * 639-2 language code is "deu", and English otherwise.
	 */
	@Override
	public void createBuyDialog()
	{
		if(locale.getISO3Language().equals("deu"))
		{
			buyDialogMessage = "Magst Du unser Spiel ? dann unterstütz uns bitte, mit einer Bewertung";
			buyDialogRate = "zur Bewertung";
			buyDialogNo = "Nein Danke";
		}else
		{
			buyDialogMessage = "Do you like our game ? please support us with a rating";
			buyDialogRate = "Rate";
			buyDialogNo = "No Thanks";
		}
		 
		
		BuyDialog = new  AlertDialog.Builder(this);
		
		BuyDialog.setMessage(buyDialogMessage);
		
		BuyDialog.setPositiveButton(buyDialogRate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Records the answer as the byte 1 in the private file buyDialog before opening
            	// the store. A failed write is ignored, and the store still opens.
            	try
    			{
    				FileOutputStream fos = openFileOutput("buyDialog", Context.MODE_PRIVATE); 
    				fos.write(1);
    				fos.close();
    			}catch(Exception e)
    			{
    				
    			}
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(marketLink));
				startActivity(i);
            }
        });
		
		
		BuyDialog.setNegativeButton(buyDialogNo,new DialogInterface.OnClickListener() 
		{	
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						// Declining records the same marker byte as rating, so the file stores
						// both answers the same way.
						try
				    	{
							FileOutputStream fos = openFileOutput("buyDialog", Context.MODE_PRIVATE); 
							fos.write(1);
							fos.close();
				    	}catch(Exception e)
				    	{
				    		
				    	}
					}
		});
		
		
	}

	
	/**
	 * Only the splash screen is loaded here; everything else is created in loadGameData.
	 */
	@Override
    public void LoadContent(ContentManager Content)
	{
		splashScreen = new CSplashScreen(this);
		splashScreen.LoadContent(Content);
		
        switchGameMode(splashScreen);
        
	}
	
	/**
	 * Submits the value to the leaderboard named by R.string.leaderboard. saveGameState passes the
	 * total stars across all levels.
	 */
	public void sendHighscore(int level)
	{
		gameServiceClient.sendHighscore(level,getString(R.string.leaderboard));
	}
	

    private int currentLevelIndex = 0;
    /**
     * Moves to the next level and loads it. Its precondition is that the current level is not the
     * last one, because elementAt throws past the end.
     */
    void addCurrentLevelIndex()
    {
    	currentLevelIndex++;
    	currentLevel = level.elementAt(currentLevelIndex);
    	currentLevel.load();
    }
    
    /**
     * mylevel must be a valid index into level, from 0 to levels-1.
     */
    void setCurrentLevelIndex(int mylevel)
    {
    	currentLevelIndex = mylevel;
    	currentLevel = level.elementAt(currentLevelIndex);
		currentLevel.load();
    }
    
    int getCurrentLevelIndex()
    {
    	return currentLevelIndex;
    }
    
    /**
     * The real coin balance; coinsInt only follows it for display.
     */
    int coins = 0;

    public String lastScoreString = "0";
    public String highScoreString = "0";

    /**
     * Filled by loadGameData in file order, so index i holds the level built from file number i+1.
     */
    Vector<CLevel> level = new Vector<CLevel>();
	CLevel currentLevel=null;
	/**
	 * Kept outside the level list, so it is neither saved nor unlocked by checkLevelLock.
	 */
	CLevel randomLevel = new CLevel(this);
    
    /**
     * Splits gameTime into hours, minutes and seconds. For example, 3725 s gives 1, 2 and 5.
     */
    void calcGameTimeString()
    {
    	int currentHour = (int) gameTime/3600; 
    	int currentMinute = (int) (gameTime % 3600) / 60;  
    	int currentSecondes = (int) (gameTime % 60);
    }
        
    /**
     * Null until an ad loads, and null again after the ad is dismissed or fails to show.
     */
    InterstitialAd interstitial = null;
	
	/**
	 * Key-repeat timers for getGamePadInputState. StartTimer counts how long an axis has been
	 * held, and Time counts the gap since the last repeated step. Both reset when the axis is
	 * centred.
	 */
	float nextXTime = 0;
	float nextXStartTimer = 0;
	float nextYTime = 0;
	float nextYStartTimer = 0;
	
	/**
	 * Reused result objects, one per input method. Callers get the same instance every frame, so
	 * they must read the values before the next call.
	 */
	InputState inputResult1 = new InputState();
	InputState inputResult2 = new InputState();
	
	
 
	/**
	 * Turns the gamepad into menu input. Stick directions snap to -1, 0 or 1, and the d-pad
	 * overrides the stick. A button counts only on release, meaning it was pressed last frame and
	 * is not pressed now. A maps to gamepadButton, B, select, shoulders and triggers to
	 * gamepadButton2, X to gamepadButton3, and Y, menu and start to gamepadButton4. Returns null
	 * when nothing is active, otherwise inputResult1.
	 */
	public InputState getGamePadInputState(float etime)
	{
		if(!isGamePadActive)
		{
			return null;
		}

		float xaxis = 0;
		float yaxis = 0;
		boolean pre1 = false;
		boolean pre2 = false;
		boolean pre3 = false;
		boolean pre4 = false;
		
		if(currentCommonGamePadState.isConnected)
		{
			float stickX = currentCommonGamePadState.getAxisValue(GamePadState.AXIS_STICK_LEFT_X);
			float stickY = currentCommonGamePadState.getAxisValue(GamePadState.AXIS_STICK_LEFT_Y);
			
			boolean pressF2 = false;
			boolean pressF3 = false;
			boolean pressF4 = false;
			// Triggers are read through isButtonPressed with their axis constants and, like the
			// shoulders, act as the second button.
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_LEFT) && previousCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_LEFT))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_RIGHT) && previousCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_RIGHT))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_LEFT) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_LEFT))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_RIGHT) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_RIGHT))
			{
				pressF2 = true;
			}
			
			
			// Stick values inside (-0.8, 0.8) count as centred. For example, 0.5 gives 0 and 0.85
			// gives 1.
			if(stickX > -0.8f && stickX < 0.8f)
			{
				xaxis = 0;
			}else
			{
				if (stickX > 0)
				{
					xaxis = 1;
				} else xaxis = -1;
			}
			
			if(stickY > -0.8f && stickY < 0.8f)
			{
				yaxis = 0;
			}else
			{
				if (stickY > 0)
				{
					yaxis = 1;
				} else yaxis = -1;
			}
			
			// When opposite d-pad directions are both held, the later check wins, so left beats
			// right and up beats down.
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_RIGHT))
			{
				xaxis = 1;
			}
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_LEFT))
			{
				xaxis = -1;
			}
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_DOWN))
			{
				yaxis = 1;
			}
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_UP))
			{
				yaxis = -1;
			}

			boolean pressF = false;
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_A) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_A))
			{
				pressF = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_B) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_B))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_X) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_X))
			{
				pressF3 = true;
			}
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_Y) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_Y))
			{
				pressF4 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_MENU) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_MENU))
			{
				pressF4 = true;
			}
			
			
			// A release of the d-pad centre acts as A, unless an A or second-button release
			// already happened this frame or select was held last frame.
			if(!pressF && !pressF2 && !previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT) && !currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_CENTER) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_CENTER))
			{
				pressF = true;
			}
			
			pre1 = pressF;
			pre2 = pressF2;
			pre3 = pressF3;
			pre4 = pressF4;
		}
		// Start is checked even when the pad reports it is not connected, and it sets the fourth
		// button.
		if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_START) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_START))
		{
			pre4 = true;
		}
		
		boolean xCentered = false;
		if(xaxis == 0)
		{
			xCentered = true;
		}
		
		// key repeat: first step immediately, then after 0.5s every 0.1s
		if(xaxis == 1 || xaxis == -1)
		{
			// With 1/60 s frames, the first held frame has nextXStartTimer at 0, so its step
			// passes. Later frames are zeroed until the hold passes 0.5 s. After that a step
			// passes each time nextXTime reaches 0.1 s, and nextXTime is then reset.
			if(nextXStartTimer > 0.5f)
			{
				if(nextXTime > 0 )
				{

					if(nextXTime < 0.1f)
					{
						xaxis = 0;
					}else
					{
						nextXTime = 0;
					}
		
				}
			}else
			if(nextXStartTimer != 0)
			{
				xaxis = 0;
			}
		}
		
		nextXTime += etime;
		nextXStartTimer += etime;
		
		// The reset comes after the increments, so a centred axis starts the next press with both
		// timers at zero.
		if(xCentered)
		{
			nextXTime = 0;
			nextXStartTimer = 0;
		}
		
		boolean yCentered = false;
		if(yaxis == 0)
		{
			yCentered = true;
		}
		
		if(yaxis == 1 || yaxis == -1)
		{
			if(nextYStartTimer > 0.5f)
			{
				if(nextYTime > 0 )
				{

					if(nextYTime < 0.1f)
					{
						yaxis = 0;
					}else
					{
						nextYTime = 0;
					}
		
				}
			}else
			if(nextYStartTimer != 0)
			{
				yaxis = 0;
			}
		}
		
		nextYTime += etime;
		nextYStartTimer += etime;
		
		if(yCentered)
		{
			nextYTime = 0;
			nextYStartTimer = 0;
		}
		
		// Because the axes are already snapped, this test reduces to: both axes are zero and no
		// button was released.
		if(xaxis > -0.3f && xaxis < 0.3f && yaxis > -0.3f && yaxis < 0.3f && !pre1 && !pre2 && !pre3 && !pre4)
		{
			return null;
		}else
		{		
			inputResult1.xaxis = xaxis;
			inputResult1.yaxis = yaxis;
			inputResult1.gamepadButton = pre1;
			inputResult1.gamepadButton2 = pre2;
			inputResult1.gamepadButton3 = pre3;
			inputResult1.gamepadButton4 = pre4;
			return inputResult1;
		}
	}
	

	/**
	 * In-game variant. The stick keeps its analogue value, with a 0.3 dead zone on each axis, and
	 * there is no key repeat. Start is read only while the pad is connected, and it maps to the
	 * fourth button. Returns inputResult2, or null when nothing is active.
	 */
	public InputState getInGameGamePadInputState(float etime)
	{
		if(!isGamePadActive)
		{
			return null;
		}
		
		float xaxis = 0;
		float yaxis = 0;
		boolean pre1 = false;
		boolean pre2 = false;
		boolean pre3 = false;
		boolean pre4 = false;
		
		if(currentCommonGamePadState.isConnected)
		{
			float stickX = currentCommonGamePadState.getAxisValue(GamePadState.AXIS_STICK_LEFT_X);
			float stickY = currentCommonGamePadState.getAxisValue(GamePadState.AXIS_STICK_LEFT_Y);
			
			boolean pressF2 = false;
			boolean pressF3 = false;
			boolean pressF4 = false;
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_LEFT) && previousCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_LEFT))
			{
				pressF2 = true;
			}
			
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_RIGHT) && previousCommonGamePadState.isButtonPressed(GamePadState.AXIS_TRIGGER_RIGHT))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_LEFT) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_LEFT))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_RIGHT) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SHOULDER_RIGHT))
			{
				pressF2 = true;
			}
			xaxis = stickX;
			yaxis = stickY;
			
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_RIGHT))
			{
				xaxis = 1;
			}
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_LEFT))
			{
				xaxis = -1;
			}
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_DOWN))
			{
				yaxis = 1;
			}
			if(currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_UP))
			{
				yaxis = -1;
			}

			boolean pressF = false;
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_A) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_A))
			{
				pressF = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_B) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_B))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_X) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_X))
			{
				pressF3 = true;
			}
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_Y) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_Y))
			{
				pressF4 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT))
			{
				pressF2 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_MENU) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_MENU))
			{
				pressF4 = true;
			}
			
			if(!currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_START) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_START))
			{
				pressF4 = true;
			}
			
			
			if(!pressF && !pressF2 && !previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT) && !currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_CENTER) && previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_CENTER))
			{
				pressF = true;
			}
			
			pre1 = pressF;
			pre2 = pressF2;
			pre3 = pressF3;
			pre4 = pressF4;
		}
		
		// For example, stickX 0.25 becomes 0 while 0.6 passes through unchanged. A d-pad value of
		// ±1 is never affected.
		if(xaxis > -0.3f && xaxis < 0.3f)
		{
			xaxis = 0;
		}
		
		if(yaxis > -0.3f && yaxis < 0.3f)
		{
			yaxis = 0;
		}
		
		
		if(xaxis == 0 && yaxis == 0 && !pre1 && !pre2 && !pre3 && !pre4)
		{
			return null;
		}else
		{
			inputResult2.xaxis = xaxis;
			inputResult2.yaxis = yaxis;
			inputResult2.gamepadButton = pre1;
			inputResult2.gamepadButton2 = pre2;
			inputResult2.gamepadButton3 = pre3;
			inputResult2.gamepadButton4 = pre4;
			return inputResult2;
		}
	}
	
	/**
	 * Loads progress from cloudData when it is given, otherwise from the local svs.xml.
	 * currentLevelIndex and gameTime are simply replaced. Precondition: gameLoop and the level
	 * list must already exist, because both are written to here.
	 */
	void loadGameState(byte[] cloudData)
	{
		xmlDoc saveDoc;
		if (cloudData == null)
		{
			saveDoc = MiscHelper.openDoc(getLoadPath("svs.xml"));
		}else
		{
			saveDoc = MiscHelper.openDoc(cloudData);
		}
		
		
		if(saveDoc != null)
		{
			Element rootNode = MiscHelper.loadDoc(saveDoc);
			currentLevelIndex = MiscHelper.parseIntegerOfElementAttribute(rootNode, "currentLevelIndex");
			gameTime = MiscHelper.parseIntegerOfElementAttribute(rootNode, "gameTime");

			// Counters that only grow are merged by keeping the larger value, or true for
			// coinsPurchased, so a cloud load can't lower them.
			gameLoop.specialsActivated = Math.max(gameLoop.specialsActivated,
					MiscHelper.parseIntegerOfElementAttribute(rootNode, "specialsActivated"));
			coinsEarned = Math.max(coinsEarned, MiscHelper.parseIntegerOfElementAttribute(rootNode, "coinsEarned"));
			if(!coinsPurchased)
			{
				coinsPurchased = MiscHelper.parseBooleanOfElementAttribute(rootNode, "coinsPurchased");
			}

			// Each level element goes to the level at the same position. The counter advances even
			// when get or loadState throws. Surplus elements and failing elements are skipped.
			int levelCounter = 0;

			boolean isLevelState2Found = false;
			boolean notSetValue = true;
			for (Element node : MiscHelper.getElementsByTagName(rootNode,"level")) 
			{
				try
				{
					int loadstate = level.get(levelCounter++).loadState(node);
					if(loadstate == 2)
					{
						isLevelState2Found = true;
						notSetValue = false;
					}else
					if(loadstate == 0)
					{
						notSetValue = false;
					}

				}catch (Exception ex)
				{

				}
			}

			// Coins depend on the loadState results. If no level returned 0 or 2, coins become the
			// larger of the current and saved values. If any level returned 2, the saved value
			// replaces coins. Otherwise coins stay as they are.
			if(notSetValue == true)
			{
				coins = Math.max(coins,MiscHelper.parseIntegerOfElementAttribute(rootNode, "coins") );
			}else
			if(isLevelState2Found)
			{
				coins = MiscHelper.parseIntegerOfElementAttribute(rootNode, "coins");
			}

			MiscHelper.closeOpenDoc(saveDoc);
		}

		// The first level is always unlocked, and later locks are recomputed from completion.
		level.get(0).locked = false;
		checkLevelLock();
		
	}



	/**
	 * Goes through the list in order and unlocks the level after each completed one. It only
	 * unlocks and never relocks. Completing the ninth level (index 8) also calls
	 * unlockShuffleModeAward, and completing index 48 calls unlockLevel50, before the next level
	 * is unlocked.
	 */
	void checkLevelLock()
	{
		int levelCounter = 0;
		for (CLevel l : level) 
		{
			if(l.completed)
			{
				if(level.size()>levelCounter+1)
				{
					if(levelCounter+1 == 9)
					{
						unlockShuffleModeAward();
					}else
					if(levelCounter+1 == 49)
					{
						// unlock level 50
						unlockLevel50();
					}
					level.get(levelCounter+1).locked = false;
				}
			}
			levelCounter++;
		}
	}
	
	
	/**
	 * Writes the save XML: the global counters as attributes, then one level element per level. It
	 * sums each level's stars on the way and sends the sum as the leaderboard score. If the file
	 * can't be started, the sum stays 0 and 0 is sent.
	 */
	void saveGameState(boolean sendOverCloud)
	{
		String savepath = getSavePath("svs.xml");
		xmlDocWriter xmlWriter = MiscHelper.startDoc(savepath, "save");
		int totalAchievedStars = 0;
		if(xmlWriter != null)
		{
			MiscHelper.writeAttribute(xmlWriter,"specialsActivated",Integer.toString(gameLoop.specialsActivated));
			MiscHelper.writeAttribute(xmlWriter,"coinsEarned",Integer.toString(coinsEarned));
			MiscHelper.writeAttribute(xmlWriter,"currentLevelIndex",Integer.toString(currentLevelIndex));
			MiscHelper.writeAttribute(xmlWriter,"coins",Integer.toString(coins));
			MiscHelper.writeAttribute(xmlWriter,"coinsPurchased",Boolean.toString(coinsPurchased));
			
			// gameTime is truncated to whole seconds, so 125.9 is stored as 125.
			MiscHelper.writeAttribute(xmlWriter,"gameTime",Integer.toString((int)gameTime));

			for(int i=0;i<levels;i++)
			{
				
				// A level that throws is logged, and the loop moves on to the next level.
				try
				{
				CLevel l = level.get(i);
				totalAchievedStars += l.stars;
				MiscHelper.startElement(xmlWriter,"level");
				l.saveState(xmlWriter);
				MiscHelper.endElement(xmlWriter,"level");
				}catch (Exception e) { e.printStackTrace(); }
			}

			MiscHelper.endDoc(xmlWriter,savepath, "save");
			// Uploads the text held by the writer once endDoc has finished it. loadCloudDataResult
			// passes false here to avoid uploading again.
			if(sendOverCloud)
			{
				saveToCloud(xmlWriter);
			}
		}

		sendHighscore(totalAchievedStars);
	}


 
    /**
     * Builds everything after the splash screen, in an order later steps depend on. It creates the
     * billing SKUs (only when billing is on), the font and config, the level objects, then the
     * menu and game loop screens. Then it loads the saved state, which writes into gameLoop and
     * the levels, and builds the panels, sound and music. It ends by switching to the menu and
     * setting allLoaded, which enables the rest of Update, onResume and the focus handling.
     */
    public void loadGameData()
    {
    	if(!noBilling)
    	{
    		
        	skuList.add(adRemoveSKU);
    		skuList.add(coins400_SKU);
    		skuList.add(coins800_SKU);
    		skuList.add(coins2400_SKU);
    		skuList.add(coins8000_SKU);
    		skuList.add(coins24000_SKU);
    		
    		billingService.initInApp(skuList);
    	}
    	
    	CButton.buttonAlpha = 1;
		stdFont = SpriteFont.loadSpriteFont(this,Content, "fonts/stdFont");
		
		
		loadConfig();
		
		for(int i=0;i<levels;i++)
		{
			// Files are numbered from 1 with three digits, so index 0 loads level001.txt and index
			// 49 loads level050.txt.
			String leveltxt = "level" + String.format("%03d", i+1) + ".txt";
		    CLevel neuLevel = new CLevel(this,leveltxt,i);
		    level.add(neuLevel);
		}
		
		menuScreen = new CMenuScreen(this);
		menuScreen.LoadContent(Content);
		gameLoop = new CGameLoopScreen(this);
		gameLoop.LoadContent(Content);
				
		loadGameState(null);
        // A saved index at or beyond the list size falls back to the first level.
        if(level.size()>0)
        {
        	if(currentLevelIndex<level.size())
        	{
        		currentLevel = level.get(currentLevelIndex);
        	}else
        		currentLevel = level.get(0);
        }

		gameOverPanel = new CGameOverPanel(this);
		gameOverPanel.LoadContent(Content);

		purchasePanel = new CPurchasePanel(this);
		purchasePanel.LoadContent(Content);

		helpScreen= new CHelpScreen(this);
		helpScreen.LoadContent(Content);

		// The display starts equal to the loaded balance, so no roll-up plays at startup.
		coinsInt = coins;
		
		coinsAddSnd = new CTimedSound(new CSound(this, "snd/coinsAdd"));
		coinsAddSnd.minTime = 0.894f;

		
		updateCoinsString();

        switchGameMode(menuScreen);
        
        resetUpdateTimer();
        
        loadMusic("0");
        
		
		playMusic();

		
		// firstStart holds one byte. On a first launch the read fails or returns something other
		// than 1, so sign-in is tried only then, right after the marker is written. If writing the
		// marker fails, sign-in is skipped as well.
		int firstStart = 0;
		try
		{
			FileInputStream fis = openFileInput("firstStart");
			firstStart = fis.read();
			fis.close();
			
		}catch(Exception e)
		{
			
		}
		
		if(firstStart!=1)
		{
			try
			{
				FileOutputStream fos = openFileOutput("firstStart", Context.MODE_PRIVATE); 
				fos.write(1);
				fos.close();
				gameServiceClient.signIn();
			}catch(Exception e)
			{
				
			}
		}
		
		// billingService is told the game is ready only after allLoaded is set.
		allLoaded = true;
		billingService.gameIsReady();
    }
    /**
     * Copies coinsInt as text into the coin labels of both screens. The null checks let this run
     * before the screens exist.
     */
    private void updateCoinsString()
    {
    	coinsString = Integer.toString(coinsInt);
    	if(gameLoop != null && gameLoop.coinsLayout!= null)
		{
			gameLoop.coinsLayout.setText(coinsString);
		}
    	
    	if(menuScreen != null && menuScreen.coinsText != null)
		{
    		menuScreen.coinsText.setText(coinsString);
		}
    }

    /**
     * Set at the end of loadGameData. Update, onResume and onWindowFocusChanged check it before
     * touching objects built there.
     */
    boolean allLoaded = false;
	public boolean switchToGameAfterTutorial = false;
    boolean switchToGame = false;
    /**
     * Seconds of play, saved as a whole number.
     */
    float gameTime = 0;

    
	int bbhack=0;

	
    @Override
    public void onDestroy()
    {    	
        
    	// Billing is shut down after the engine's own onDestroy.
    	super.onDestroy();

		billingService.onDestroy();

    }

    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	gameServiceClient.onStart();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	
    	gameServiceClient.onStop();
    }
    
    public void showHigscore()
    {
    	gameServiceClient.showHighscore(getString(R.string.leaderboard));
    	
    }

    /**
     * Every activity result goes to the game service client after the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	  gameServiceClient.onActivityResult(requestCode,resultCode,data);
    	
	}

    /**
     * EMARKET_SAMSUNGAPP builds an intent from only the URI and task flags, without ACTION_VIEW.
     * Every other market opens MoreGamesLink with ACTION_VIEW.
     */
    public void showMoreGames()
	{
		if(market == EMARKET.EMARKET_SAMSUNGAPP)
		{
			Intent intent = new Intent();
			intent.setData(Uri.parse(MoreGamesLink));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			startActivity(intent);
			return;
		    
		}else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(MoreGamesLink));
			startActivity(intent);
		}
	}
	
    /**
     * Forwards to whichever of the two screens exists. It runs on each new or changed surface.
     */
    void changeTileSafe()
	{
		if(gameLoop!=null)
		{
			gameLoop.changeTileSafe();
		}
		if(menuScreen!=null)
		{
			menuScreen.changeTileSafe();
		}
	}
	
    
	@Override
	public void newSufaceCreated()
	{
		// Clears to a mid grey, 0.298 per channel, which is 76 of 255.
		Renderer.setClearColor(0.29803922f, 0.29803922f, 0.29803922f, 1);
		changeTileSafe();
	}
	
	@Override
	public void surfaceChanged()
	{
		hideBar();
		changeTileSafe();
	}



	/**
	 * Changes both coins and the displayed count at once, so amounts added here don't roll up. The
	 * parameter shadows the field, which is why this.coins is used. Only positive amounts add to
	 * coinsEarned. For example, 1900 earned plus 150 gives 2050 and calls unlock2000Coins.
	 */
	public void addCoins(int coins)
	{
		this.coins = (this.coins + coins);
		coinsInt = this.coins;
		updateCoinsString();

		if(coins>0)
		{
			coinsEarned = coinsEarned + coins;

			if(coinsEarned >= 2000)
			{
				unlock2000Coins();
			}
		}

	}



	/**
	 * Copies store prices into the coin pack labels and falls back to "buy" when a price is empty.
	 * An active ad-remover entry marks it as owned; an inactive entry leaves the flag unchanged.
	 */
	@Override
	public void onGetInAppProductInfoResult(Vector<InappProductInfo> retProductList)
	{
		super.onGetInAppProductInfoResult(retProductList);

		for (InappProductInfo v : retProductList) {

			if(v.productId.compareTo(coins400_SKU) == 0)
			{
				if(v.price.length()>0)
				{
					coins400_SKU_Cost = v.price;
				}else
				{
					coins400_SKU_Cost = "buy";
				}
			}else
			if(v.productId.compareTo(coins800_SKU) == 0)
			{
				if(v.price.length()>0)
				{
					coins800_SKU_Cost = v.price;
				}else
				{
					coins800_SKU_Cost = "buy";
				}
			}else
			if(v.productId.compareTo(coins2400_SKU) == 0)
			{
				if(v.price.length()>0)
				{
					coins2400_SKU_Cost = v.price;
				}else
				{
					coins2400_SKU_Cost = "buy";
				}
			}else
			if(v.productId.compareTo(coins8000_SKU) == 0)
			{
				if(v.price.length()>0)
				{
					coins8000_SKU_Cost = v.price;
				}else
				{
					coins8000_SKU_Cost = "buy";
				}
			}else
			if(v.productId.compareTo(coins24000_SKU) == 0)
			{
				if(v.price.length()>0)
				{
					coins24000_SKU_Cost = v.price;
				}else
				{
					coins24000_SKU_Cost = "buy";
				}
				
			}else
				if(v.productId.compareTo(adRemoveSKU) == 0)
				{
						if(v.isActive)
						{
							isAdRemoverPurchased = true;
						}
					
				}
		}
	}

	/**
	 * Adds the pack size to coins without touching coinsInt, so updateCouins in Update rolls the
	 * counter up to the new balance. Each credited product is consumed. The ad remover gives a
	 * one-time 400-coin bonus. Purchased coins don't count towards coinsEarned, and every call
	 * ends with a save that is also uploaded.
	 */
	@Override
	public void onInappItemPurchased(InappProductInfo v)
	{
		super.onInappItemPurchased(v);
		if(v.productId.compareTo(coins400_SKU) == 0)
		{
			coins = coins + 400;
			coinsPurchased = true;
			billingService.consumeProduct(v);
			
		}else
		if(v.productId.compareTo(coins800_SKU) == 0)
		{
			coins = coins + 800;
			coinsPurchased = true;
			billingService.consumeProduct(v);
			
		}else
		if(v.productId.compareTo(coins2400_SKU) == 0)
		{
			coins = coins + 2400;
			coinsPurchased = true;
			
			billingService.consumeProduct(v);
			
		}else
		if(v.productId.compareTo(coins8000_SKU) == 0)
		{
			coins = coins + 8000;
			coinsPurchased = true;
			billingService.consumeProduct(v);
					
		}else
		if(v.productId.compareTo(coins24000_SKU) == 0)
		{
			coins = coins + 24000;
			coinsPurchased = true;
			billingService.consumeProduct(v);
				
		}else
		if(v.productId.compareTo(adRemoveSKU) == 0)
		{
				if(!isAdRemoverPurchased)
				{
				coins = coins + 400;
				isAdRemoverPurchased = true;
				billingService.consumeProduct(v);
				
				}
			
		}
		
		saveGameState(true);
	}
	
	/**
	 * Set by any coin pack purchase; loadGameState never turns it back to false.
	 */
	boolean coinsPurchased = false;
	/**
	 * Runs on the UI thread and does nothing if no ad has loaded.
	 */
	public void showFullScreenAd()
	{
		MainActivity.this.runOnUiThread(new Runnable(){
			   @Override
			   public void run() 
			   {
				    if(interstitial != null)
				    {
					    interstitial.show(MainActivity.this);	
				    }
				    
			   }
			});
		
	}
	
	/**
	 * Requests an interstitial on the UI thread, unless ads aren't initialised yet or the ad
	 * remover is owned. The ad arrives later in the callback, so calling showFullScreenAd right
	 * after this may find none.
	 */
	public void loadFullScreenAd()
	{
		
	
		if(!mobileAdsInitalized)return;
		
		if(!isAdRemoverPurchased)
		{
			MainActivity.this.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					InterstitialAd.load(MainActivity.this,interstitialPublisherID, adRequest,
							new InterstitialAdLoadCallback() {
								@Override
								public void onAdLoaded(InterstitialAd mInterstitialAd) {
									// The mInterstitialAd reference will be null until
									// an ad is loaded.
									interstitial = mInterstitialAd;

									interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
										@Override
										public void onAdClicked() {
											// Called when a click is recorded for an ad.
											Log.d("GameEngine", "Ad was clicked.");
										}

										@Override
										public void onAdDismissedFullScreenContent() {
											// Called when ad is dismissed.
											// Set the ad reference to null so you don't show the ad a second time.
											Log.d("GameEngine", "Ad dismissed fullscreen content.");
											interstitial = null;
										}

										@Override
										public void onAdFailedToShowFullScreenContent(AdError adError) {
											// Called when ad fails to show.
											Log.e("GameEngine", "Ad failed to show fullscreen content.");
											interstitial = null;
										}

										@Override
										public void onAdImpression() {
											// Called when an impression is recorded for an ad.
											Log.d("GameEngine", "Ad recorded an impression.");
										}

										@Override
										public void onAdShowedFullScreenContent() {
											// Called when ad is shown.
											Log.d("GameEngine", "Ad showed fullscreen content.");
										}
									});


								}

								@Override
								public void onAdFailedToLoad(LoadAdError loadAdError) {
									super.onAdFailedToLoad(loadAdError);
									// After a failed load, showFullScreenAd does nothing until a
									// later load succeeds.
									interstitial = null;
								}
							});

				}
			});



	        
		}
		
	
	}
	
	/**
	 * Uploads only while signed in, under the fixed key saveid.
	 */
	void saveToCloud(xmlDocWriter xmlWriter)
	{
		if(CGameServiceClient.signedIn)
		{
			String xmlString = xmlWriter.writer.toString();
			gameServiceClient.uploadData(saveid, xmlString);
		}
	}
	
	/**
	 * The result arrives later in loadCloudDataResult.
	 */
	void loadFromCloud()
	{
		if(CGameServiceClient.signedIn)
		{
			gameServiceClient.loadCloudData(saveid);
		}
	}
	
	/**
	 * Merges the cloud data through loadGameState and saves the result locally without uploading
	 * it again. It then flags the level buttons to be rebuilt in the next Update. Null data
	 * changes nothing.
	 */
	@Override
	public void loadCloudDataResult(String id,byte[] data)
	{
		super.loadCloudDataResult(id, data);
		
		
		if(data != null)
		{
			loadGameState(data);
			saveGameState(false);
			updateLevelButtons();
		}
	}
	
	String saveid = "cloudsaveMarblePowerBlast";
	void updateLevelButtons()
	{
		bUpdateLevelButtons = true;
	}
	

	/**
	 * Guards that send each achievement at most once per process. They are not saved. An unlock
	 * tried while signed out leaves its flag false, so it can be sent later.
	 */
	boolean unlockAward1 = false;
	boolean unlockAward2 = false;
	boolean unlockAward3 = false;
	boolean unlockAward4 = false;
	boolean unlockAward5 = false;
	
	
	public void unlockShuffleModeAward()
	{
		if(CGameServiceClient.signedIn && !unlockAward1)
		{
			unlockAward1 = true;
			gameServiceClient.setAchivement(getString(R.string.award1));
		}

	}
	
	public void unlock4Chains()
	{
		if(CGameServiceClient.signedIn && !unlockAward2)
		{
			unlockAward2 = true;
			gameServiceClient.setAchivement(getString(R.string.award2));
		}
	}
	
	public void unlock2000Coins()
	{
		if(CGameServiceClient.signedIn && !unlockAward3)
		{
			unlockAward3 = true;
			gameServiceClient.setAchivement(getString(R.string.award3));
		}
	}
	
	public void unlock10Specials()
	{
		if(CGameServiceClient.signedIn && !unlockAward4)
		{
			unlockAward4 = true;
			gameServiceClient.setAchivement(getString(R.string.award4));
		}
	}
	
	public void unlockLevel50()
	{
		if(CGameServiceClient.signedIn && !unlockAward5)
		{
			unlockAward5 = true;
			gameServiceClient.setAchivement(getString(R.string.award5));
		}
	}

	
	
	boolean bUpdateLevelButtons = false;
	/**
	 * Coins gained through addCoins, not through purchases. It drives the 2000-coin achievement,
	 * and loadGameState merges it by taking the maximum.
	 */
	int coinsEarned = 0;
}
