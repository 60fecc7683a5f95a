/*
 * Holds one sound's id and file; kind 0 skips loading, other kinds load the named asset into the
 * manager's sound pool.
 */
package app.ui;

import android.content.res.AssetFileDescriptor;

public final class SoundEntry {
	
	public int soundId;
	
	public byte kind;
	
	public String fileName;
	
	public String idText;
	
	public int id;
	final SoundManager host;

	public SoundEntry(SoundManager host, SoundManager manager, int id, byte kind, String name) {
		this.host = host;
		this.id = id;
		this.kind = kind;
		this.fileName = name;
		this.idText = String.valueOf(this.id);
		// Kind 0 marks the sound as unloaded with soundId -1.
		if(this.kind == 0) {
			this.soundId = -1;
		}
		else {
			// If opening or loading throws, soundId keeps its default 0 rather than -1.
			try {
				platform.ui.Assets.init();
				AssetFileDescriptor afd = platform.ui.Assets.context.getAssets().openFd(this.fileName);
				this.soundId = manager.soundPool.load(afd, 1);
				afd.close();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
