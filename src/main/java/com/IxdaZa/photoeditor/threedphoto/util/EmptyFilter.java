package com.IxdaZa.photoeditor.threedphoto.util;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A filter that changes nothing.
 */
public class EmptyFilter extends GPUImageFilter {
}
