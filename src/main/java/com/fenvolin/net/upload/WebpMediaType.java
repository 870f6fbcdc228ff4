/*
 * Identical to ImageMediaType except for the '.webp' extension, sent as 'extend'.
 */
package com.fenvolin.net.upload;

public class WebpMediaType extends ImageMediaType {

	@Override
    public String getExtension() {
    	return ".webp";
    }
}
