package de.fenverio.ct.game.objects;

/**
 * Implemented by objects that advance their own state by the elapsed time they are given.
 */
public interface Executable {	
	/** 
	 * execute does exactly what it's supposed to do with the given time. 
	 * @param el_time ElapsedTime since last execute() 
	 */
	public void execute(float el_time);
}
