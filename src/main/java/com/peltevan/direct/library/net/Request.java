/*
 * Empty marker type that RequestFactory returns for single and batch requests.
 */
package com.peltevan.direct.library.net;

@kotlin.Metadata
public interface Request {
}
