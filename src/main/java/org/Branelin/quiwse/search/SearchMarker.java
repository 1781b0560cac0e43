package org.Branelin.quiwse.search;

import java.io.Serializable;

/**
 * serializable marker class so we can pass finish to object calling.
 */
public class SearchMarker implements Serializable {
}
