/*
 * Holds a red envelope's name, total and integer type, all public and unchecked.
 */
package com.rensatro.tklive.model;

//红包最上层背景图的数据
public class RedEnvelopeData {

    /*type === 2 的时候是口令红包，口令在name字段，发送到聊天里面*/
    public String name;
    public String total;
    public int type;
}
