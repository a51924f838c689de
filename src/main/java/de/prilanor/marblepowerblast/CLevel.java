/*
 * Holds one level's path, marble waves and saved progress. The constructor derives the background
 * name and the .ini name from the level file name. load() then reads waypoints from the level
 * file, and the player position and wave rows from the .ini, taken from external storage or from
 * app assets. createLevelFrom instead builds a level from another level's path with random waves.
 * start() must follow load() or createLevelFrom because it indexes waves, and getNextMarbleType
 * and isAllSpawned step through the wave via currentMarbleIndex.
 */
package de.prilanor.marblepowerblast;

import android.content.res.AssetManager;
import android.os.Environment;

import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDocWriter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

public class CLevel {
	MainActivity mainGame;
	String level;
	String levelBackground;
	String levelIni;
	int index;

	Vector2 playerPos;
	int score;
	int stars;
	boolean completed = false;
	int needToComplete = 0;
	boolean locked = true;

	float marbleSpeed = 30;
	boolean fullSpeed = true;

	Vector2 startPos = null;
	Vector2 endPos = null;
	Vector<Vector2> wayPoints = null;
	int currentMarbleIndex = 0;

	int currentWaveIndex = -1;
	CWave currentWave;
	Vector<CWave> waves = null;

	Vector<Integer> marbleTypes = new Vector<Integer>();
	Vector<Integer> marblePool = new Vector<Integer>();

	CLevel(MainActivity game) {
		mainGame = game;
	}

	CLevel(MainActivity game, String levelName, int index) {
		mainGame = game;
		level = levelName;
		levelBackground = new String(levelName);
		// For "forest.lvl" this gives background "forest" and levelIni "forest.ini"; a name
		// without a dot makes lastIndexOf return -1 and substring throw.
		levelBackground = levelBackground.substring(0,
				levelBackground.lastIndexOf('.'));
		levelIni = levelBackground + ".ini";
		this.index = index;

		// Overrides the field default of 30: TV uses 40, other devices 60.
		if (mainGame.isTV)
			marbleSpeed = 40;
		else
			marbleSpeed = 60;
	}

	void start() {
		// The pool is cleared only here, so colors picked for one wave stay available to later
		// waves, which only add colors until the pool reaches their own count.
		marblePool.clear();
		currentWaveIndex = 0;
		createCurrentMarbleWave();
	}

	void createCurrentMarbleWave() {
		fullSpeed = true;
		// -1 means nothing is spawned yet, so getNextMarbleType reads element 0 and isAllSpawned
		// turns true once the index reaches marbles - 1.
		currentMarbleIndex = -1;
		marbleTypes.clear();
		currentWave = waves.elementAt(currentWaveIndex);
		// Clamping to the game's color count keeps the distinct-color retry loop from needing more
		// colors than exist.
		currentWave.marbleColors = (int) MathHelper.Clamp(
				currentWave.marbleColors, 1, mainGame.gameLoop.marbleColors);
		while (marblePool.size() < currentWave.marbleColors) {
			int pick = MainActivity.randomNext(mainGame.gameLoop.marbleColors);
			while (marblePool.contains(pick))
				pick = MainActivity.randomNext(mainGame.gameLoop.marbleColors);
			marblePool.add(pick);
		}

		// Each marble takes a pool entry whose index comes from randomNext(marbleColors), so later
		// pool entries beyond the wave's count are skipped.
		for (int i = 0; i < currentWave.marbles; i++) {
			marbleTypes
					.add(marblePool.elementAt(MainActivity
							.randomNext(currentWave.marbleColors)));
		}
	}

	int getNextMarbleType() {
		// With 20 marbles, an index of 19 or more returns 0 instead of reading past the list.
		if (currentMarbleIndex > currentWave.marbles - 2)
			return 0;
		return marbleTypes.elementAt(currentMarbleIndex + 1);
	}

	boolean isAllSpawned() {
		return currentMarbleIndex == currentWave.marbles - 1;
	}

	boolean isLastWave() {
		return (currentWaveIndex >= waves.size() - 1);
	}

	void createLevelFrom(CLevel sourceLevel, int minMarbleColors,
			int maxMarbleColors, int marbleWaves, int marblesPerWave) {
		// The path fields are shared by reference with sourceLevel, not copied.
		sourceLevel.load();
		this.wayPoints = sourceLevel.wayPoints;
		this.playerPos = sourceLevel.playerPos;
		this.startPos = sourceLevel.startPos;
		this.endPos = sourceLevel.endPos;
		this.levelBackground = sourceLevel.levelBackground;
		this.waves = null;
		this.waves = new Vector<CWave>();
		// With marblesPerWave 12, each wave starts with (int)(12 / 1.5f) = 8 marbles, and
		// nextWaveIn is fixed at 10.
		for (int i = 0; i < marbleWaves; i++)
			waves.add(new CWave(marblesPerWave,
					(int) (marblesPerWave / 1.5f), mainGame.randomNext(
							minMarbleColors, maxMarbleColors + 1), 10));
	}

	class CWave {
		int marbles;
		int startMarbles;
		int nextWaveIn;
		int marbleColors;

		CWave(int marbles, int startMarbles, int colors, int nextWaveIn) {
			this.marbles = marbles;
			this.startMarbles = startMarbles;
			this.nextWaveIn = nextWaveIn;
			this.marbleColors = colors;
		}
	}

	void load() {
		 InputStream is = null;
		 // Cleared first so a failed parse leaves them null rather than holding a previous load.
		 wayPoints = null;
		 waves = null;

		 AssetManager assetManager = mainGame.getAssets();
		InputStream ims;

		try {
			if (GameActivity.onSDCard) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				// SDCardDirectory is joined directly to "level/", so it must end with a separator.
				ims = new FileInputStream(path + "/" + GameActivity.SDCardDirectory + "level/" + level);
				is = new FileInputStream(path + "/" + GameActivity.SDCardDirectory + "level/" + levelIni);
			}
			else{
				ims = assetManager.open("level/" + level);
				is = assetManager.open("level/" + levelIni);
			}
		} catch (IOException e) { ims = null; e.printStackTrace();}

		BufferedReader br = new BufferedReader( new InputStreamReader(ims, Charset.forName("US-ASCII")) );
		BufferedReader bri = new BufferedReader( new InputStreamReader(is, Charset.forName("US-ASCII")) );
		
		try {
			String line;
			Float[] wayFloat = new Float[3];
			int wayFloatI = 0;

			line = br.readLine();
			// Floats are consumed three at a time across line breaks, since wayFloatI is not reset
			// per line; "1,2,0.5" yields waypoint (64, -128), and the third value is ignored.
			while (line != null) {
				Vector<String> fline = MiscHelper.splitString(line, ",");
				for (int i = 0; i < fline.size(); i++) {
					wayFloat[wayFloatI] = Float.parseFloat(fline.elementAt(i));
					wayFloatI++;
					if (wayFloatI == 3) {
						wayFloatI = 0;
						if (wayPoints == null)
							wayPoints = new Vector<Vector2>();
						wayPoints.add(new Vector2(wayFloat[0] * 64.0f,
								-wayFloat[1] * 64.0f));
					}
				}
				line = br.readLine();
			}

			line = bri.readLine();
			if (line != null) {
				Vector<String> fline = MiscHelper.splitString(line, ",");
				// A malformed first line returns early; finally still closes both readers, but
				// waves and the end points stay null.
				if (fline.size() != 2)
					return;

				playerPos = new Vector2(Integer.parseInt(fline.elementAt(0)),
						Integer.parseInt(fline.elementAt(1)));
			
				waves = new Vector<CWave>();
				line = bri.readLine();
				while (line != null) {
					// Fields are marbles, startMarbles, colors and nextWaveIn; missing trailing
					// fields keep these defaults, so "30,12" gives 30, 12, 5, 5.
					int[] ivalues = { 10, 5, 5, 5 };
					int index = 0;
					Iterator<String> iter = MiscHelper.splitString(line, ",")
							.iterator();
					while (iter.hasNext()) {
						ivalues[index] = Integer.parseInt(iter.next());
						index++;
					}

					waves.add(new CWave(ivalues[0], ivalues[1], ivalues[2],
							ivalues[3]));
					line = bri.readLine();
				}
			}
			// New vectors, so start and end don't alias waypoints; an empty path throws here, and
			// the catch below only prints it.
			startPos = new Vector2(wayPoints.firstElement().X,
					wayPoints.firstElement().Y);
			endPos = new Vector2(wayPoints.lastElement().X,
					wayPoints.lastElement().Y);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
				bri.close();
			} catch (IOException e) {
			}
		}
	}
	
	// Returns 1 if the stored state is unchanged, 2 if anything improved, 0 otherwise.
	public int  loadState(Element child) {
		boolean same = false;
		boolean up = false;

		// Equal stars set same, but any later score or completion difference clears it; equal
		// stars with a higher stored score returns 2.
		int bstars = MiscHelper.parseIntegerOfElementAttribute(child, "stars");
		if (bstars > stars) {
			stars = bstars;
			up = true; same = false;
		} else if (bstars < stars) {
			same = false; up = false;
		} else {
			same = true; up = false;
		}
	
		int bscore = MiscHelper.parseIntegerOfElementAttribute(child, "score");
		if (bscore > score) {
			score = bscore;
			up = true; same = false;
		} else if (bscore < score) {
			same = false;
		}
																
		// needToComplete only ever grows and does not affect the return value.
		needToComplete = Math.max(needToComplete, MiscHelper.parseIntegerOfElementAttribute(child, "needToComplete"));
	
		boolean bcompleted = MiscHelper.parseBooleanOfElementAttribute(child, "completed");
		// completed can only go from false to true here.
		if (completed == false && bcompleted == true) {
			completed = true;
			up = true; same = false;
		} else if (completed == true && bcompleted == false) {
			same = false;
		}

		if (same)
			return 1;
		if (up)
			return 2;
		return 0;
	}
	
	public void  saveState(xmlDocWriter writer) {
		
		// The attribute names match those loadState reads, so a saved element loads back.
		MiscHelper.writeAttribute(writer, "stars", Integer.toString(stars));
		
		MiscHelper.writeAttribute(writer, "score", Integer.toString(score));
		
		MiscHelper.writeAttribute(writer, "needToComplete", Integer.toString(needToComplete));
		
		MiscHelper.writeAttribute(writer, "completed", Boolean.toString(completed));
	}
}
