/*
 * MIDlet entry point that builds the game once and shows it. startApp sets up KeyMap and calls
 * startGame, whose started flag makes any later call do nothing. The first call reads the music
 * and sound flags from app properties and loads SettingsStore. It then creates the MidiPlayer,
 * TextRenderer and GameScreen and makes the screen current.
 */
package boe;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConstants;
import unnamed.GameScreen;
import unnamed.KeyMap;
import unnamed.MidiPlayer;
import unnamed.SettingsStore;
import unnamed.TextRenderer;

public final class BOE extends MIDlet implements GameConstants {

	public static BOE instance;

	public SettingsStore settings;
	public GameScreen gameScreen;

	public MidiPlayer soundManager;
	public TextRenderer textRenderer;
	public boolean started;
	

	public BOE() {
		started = false;
		instance = this;
	}
	
	public void startGame() {
		if(started)
		{
			return;
		}
		started = true;
		if (gameScreen == null) {
			settings = new SettingsStore(getAppProperty("MUSIC_ENABLED"),getAppProperty("SOUND_ENABLED"));
			settings.load();
			soundManager = new MidiPlayer(this);
			textRenderer = new TextRenderer();
			gameScreen = new GameScreen(this, getAppProperty("MIDlet-Version"),getAppProperty("Default-Languages"),getAppProperty("More-Games"));
			Display.getDisplay(this).setCurrent(gameScreen);
		}
	}

	public void pauseApp() {
	}

	/**
	 * Expects startGame to have run, since it uses settings and gameScreen.
	 */
	public void destroyApp(boolean unconditional) {
		settings.save();
		gameScreen.stopLoop();
	}

	/**
	 * Saves settings and stops the loop itself, since the platform does not call destroyApp after
	 * notifyDestroyed.
	 */
	public void exitGame() {
		destroyApp(false);
		notifyDestroyed();
	}

	public void startApp() {
		KeyMap.init(this);
		startGame();
	}
}
