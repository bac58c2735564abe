package com.alriza.chat;

/**
 * One emoji of the chat panel: its picture (a drawable id) and its code, such as "[1f604]".
 */
public class ChatEmoji {
	private final int id;
	private final String character;

	public ChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
