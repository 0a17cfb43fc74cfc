/*
 * Serializable record of one post: strings for template, community, date, time, zoom, selected
 * values, coordinates, a coordinate list and a layer type, plus an attached FileBody. Default
 * serialization covers the strings, and the private writeObject and readObject hooks carry the
 * file as its path and MIME type. OfflinePostList keeps these records in a list.
 */
package org.obveria.model;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.http.entity.mime.content.FileBody;

public class PendingPost implements Serializable {
	private String postFormTemplateModel, zoom, templateId,
			communityId, date, time;
	private String singleSelectedValue, multiSelectedValue, lat, lon, latlngs,
			layer_type;

	public String getLayer_type() {
		return layer_type;
	}

	public void setLayer_type(String layer_type) {
		this.layer_type = layer_type;
	}

	public String getLatlngs() {
		return latlngs;
	}

	public void setLatlngs(String latlngs) {
		this.latlngs = latlngs;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getMultiSelectedValue() {
		return multiSelectedValue;
	}

	public void setMultiSelectedValue(String multiSelectedValue) {
		this.multiSelectedValue = multiSelectedValue;
	}

	/**
	 * FileBody is not Serializable, so the file is written as its File and MIME type (see
	 * writeObject and readObject).
	 */
	private transient FileBody file;

	public String getSingleSelectedValue() {
		return singleSelectedValue;
	}

	public void setSingleSelectedValue(String singleSelectedValue) {
		this.singleSelectedValue = singleSelectedValue;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPostFormTemplateModel() {
		return postFormTemplateModel;
	}

	public void setPostFormTemplateModel(String postFormTemplateModel) {
		this.postFormTemplateModel = postFormTemplateModel;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public FileBody getFile() {
		return file;
	}

	public void setFile(FileBody file) {
		this.file = file;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	/**
	 * Writes the default fields first, then two extra objects in fixed order, the File and then
	 * the MIME type, both null when no file is attached; readObject depends on this order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(file == null ? null : file.getFile());
		out.writeObject(file == null ? null : file.getMimeType());
	}

	/**
	 * Reads in the same order writeObject wrote. A null path leaves file null, so a post saved
	 * without a file comes back without one; otherwise a new FileBody is built from the stored
	 * path and type.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		File path = (File) in.readObject();
		String mimeType = (String) in.readObject();
		file = path == null ? null : new FileBody(path, mimeType);
	}

	@Override
	public String toString() {
		// Puts each field in a bracketed name-value entry after a newline; file prints through
		// FileBody's own toString, and null fields print as null.
		return getClass().getSimpleName() + "[postFormTemplateModel = "
				+ postFormTemplateModel + "]\n,[zoom = " + zoom
				+ "]\n,[templateId = " + templateId + "]\n,[file = " + file
				+ "]\n,[communityId = " + communityId + "]\n,[date = " + date
				+ "]\n,[time = " + time + "]\n,[singleSelectedValue = "
				+ singleSelectedValue + "]\n,[multiSelectedValue = "
				+ multiSelectedValue + "]\n,[lat = " + lat + "]\n,[lon = "
				+ lon + "]\n,[latlngs = " + latlngs + "]\n,[layer_type = "
				+ layer_type;
	}

}
