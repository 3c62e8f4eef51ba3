/*
 * Stand-in for the Baidu (Duoku) ad SDK's ad request: type (0 banner, 1 interstitial, 2 splash),
 * screen direction, banner position and ad seat id.
 */
package com.duoku.alone.ssp.entity;

public class ViewEntity {
    private int type;
    private int direction;
    private int postion;
    private int seatId;

    public void setType(int type) {
        this.type = type;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getType() {
        return type;
    }

    public int getSeatId() {
        return seatId;
    }

    @Override
    public String toString() {
        return "type " + type + " seat " + seatId + " direction " + direction + " position " + postion;
    }
}
