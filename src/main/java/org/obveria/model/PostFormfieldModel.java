package org.obveria.model;

import java.io.Serializable;

/**
 * One field of a layer's form.
 */
public class PostFormfieldModel implements Serializable {
}
