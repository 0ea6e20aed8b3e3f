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

	public SettingsStore sound;
	public GameScreen menu;

	public MidiPlayer keys;
	public TextRenderer text;
	public boolean started;
	

	public BOE() {
		started = false;
		instance = this;
	}
	
	/**
	 * startApp can run again after a pause, so the started flag makes setup happen only once per
	 * instance.
	 */
	public void startGame() {
		if(started)
		{
			return;
		}
		started = true;
		// Needs the app properties, so it runs here and not in the constructor.
		if (menu == null) {
			sound = new SettingsStore(getAppProperty("MUSIC_ENABLED"),getAppProperty("SOUND_ENABLED"));
			sound.load();
			keys = new MidiPlayer(this);
			text = new TextRenderer();
			menu = new GameScreen(this, getAppProperty("MIDlet-Version"),getAppProperty("Default-Languages"),getAppProperty("More-Games"));
			Display.getDisplay(this).setCurrent(menu);
		}
	}

	public void pauseApp() {
	}

	/**
	 * Expects startGame to have run, since it uses sound and menu.
	 */
	public void destroyApp(boolean unconditional) {
		sound.save();
		menu.stopLoop();
	}

	public void exitGame() {
		destroyApp(false);
		notifyDestroyed();
	}

	public void startApp() {
		// Runs on every startApp, before startGame.
		KeyMap.init(this);
		startGame();
	}
}
