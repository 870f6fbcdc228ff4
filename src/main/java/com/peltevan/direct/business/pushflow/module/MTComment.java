/*
 * Carries one comment's text as a public serializable field.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTComment implements Serializable {

    public String text;

}
