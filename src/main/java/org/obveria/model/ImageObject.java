package org.obveria.model;

/**
 * One image of a pending post, as kept in the pending image table.
 */
public class ImageObject {
	/**
	 * Unlike the other models, this class is not Serializable. submit writes its fields to the
	 * pending image table column by column.
	 */
	private byte[] image;
	private String type;
	private String label;
	private String fieldId;

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
}
