/* Stand-in for an image of NineGridView (see com.lzy.ninegrid.NineGridView). */
package com.lzy.ninegrid;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String thumbnailUrl;
    public String bigImageUrl;
}
