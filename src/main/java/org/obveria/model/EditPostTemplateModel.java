package org.obveria.model;

import java.io.Serializable;

/**
 * A post's form for editing.
 */
public class EditPostTemplateModel implements Serializable {
}
