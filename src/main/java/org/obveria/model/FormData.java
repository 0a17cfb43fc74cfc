package org.obveria.model;

import java.io.Serializable;

/**
 * One field of a post as shown on the post info screen.
 */
public class FormData implements Serializable {
}
