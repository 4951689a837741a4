/*
 * Holds one stream entry from JSON: name, id, the "url" key stored as play_url and the "play" key
 * stored as selected, all kept as raw strings.
 */
package app.device.model;

import app.frame.common.annotation.JsonField;

public class StreamBean extends BaseBean {
	@JsonField("name")
	private String name;
	@JsonField("url")
	private String play_url;
	@JsonField("id")
	private String id;
	/**
	 * The selection flag stays a string; no code here interprets its value.
	 */
	@JsonField("play")
	private String selected;


	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPlay_url() {
		return play_url;
	}

	public String getSelected() {
		return selected;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public void setPlay_url(String play_url) {

		this.play_url = play_url;
	}

	public void setSelected(String selected) {

		this.selected = selected;
	}
}
