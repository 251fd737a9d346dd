package com.prilanor.engine;

/**
 * A sprite's frames played at a fixed rate. Copies share the frames but keep their own playback.
 */
public final class Animation {
	/**
	 * Paused stops update only; the frame shown stays where it was.
	 */
	public boolean paused;
	/** The blend mode a paused sprite is drawn with. */
	public BlendMode playback = BlendMode.Normal;

	private Texture[] frames;
	private int frameCount;
	private float frameTime;
	private int loops;
	private int frame;
	private float elapsed;

	public Animation(Game game) {
	}

	/**
	 * A copy shares the frames array. It starts at frame 0 with the source's remaining loops and
	 * is not paused.
	 */
	public Animation(Animation source, Game game) {
		setFrames(source.frames, source.frameCount, source.frameTime, source.loops);
		playback = source.playback;
	}

	/**
	 * loop is how often the frames start over after the last one; -1 repeats them for ever.
	 */
	public void setFrames(Texture[] frames, int count, int fps, int loop) {
		// fps 0 gives an infinite frame time, so the first frame is never left.
		setFrames(frames, count, 1.0f / fps, loop);
	}

	private void setFrames(Texture[] frames, int count, float frameTime, int loop) {
		this.frames = frames;
		this.frameCount = count;
		this.frameTime = frameTime;
		reset(loop);
	}

	public Texture currentFrame() {
		return frames[frame];
	}

	public void update(float deltaTime) {
		if (paused || frameCount < 2) {
			return;
		}
		elapsed += deltaTime;
		// Catches up on long frames: at 0.1 s per frame, a deltaTime of 0.25 advances two frames
		// and keeps 0.05.
		while (elapsed >= frameTime) {
			elapsed -= frameTime;
			if (frame < frameCount - 1) {
				frame++;
			} else if (loops != 0) {
				frame = 0;
				if (loops > 0) {
					loops--;
				}
			}
		}
	}

	/** Plays from the first frame again, starting over loop more times (-1: for ever). */
	public void reset(int loop) {
		frame = 0;
		elapsed = 0.0f;
		loops = loop;
	}

	/** Sets to the colour from, scaled by factor in all four channels. */
	public static void clampScale(Color from, Color to, float factor) {
		to.red = from.red * factor;
		to.green = from.green * factor;
		to.blue = from.blue * factor;
		to.alpha = from.alpha * factor;
	}
}
