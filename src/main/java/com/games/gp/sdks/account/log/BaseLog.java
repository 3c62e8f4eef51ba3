/*
 * Gathers all the fields any log kind may use into one mutable object. Callers fill the ones they
 * need through the setters, and a subclass's sendLog then reads them. A field keeps whatever was
 * last set, so an instance reused for several records carries earlier values into later ones
 * unless they are set again.
 */
package com.games.gp.sdks.account.log;

/**
 * A game log record. Each kind (death, consume, charge, page) takes the fields it needs; sendLog
 * builds its record and queues it in LogCache. Text fields start empty, and an empty param or
 * param2 is left out of the record.
 */
public abstract class BaseLog {
    /**
     * Numeric fields start at 0 and stay there until set, so a record cannot tell an unset value
     * from a real zero.
     */
    protected int logid;
    protected float money;
    protected int chargeId;
    protected int level;
    protected int maxLevel;
    protected int path;
    protected int itemId;
    protected int distance;
    protected int cardNum;
    protected int diamondNum;
    protected int score;
    protected int deadRoadName;
    protected int revieveCount;
    protected int result;
    protected int gameStar;
    protected int coinCollection;
    protected int gameTime;
    protected int type;
    /**
     * Text fields start as the empty string, so the record never meets null unless a setter is
     * given one.
     */
    protected String heroId = "";
    protected String param = "";
    protected String param2 = "";
    protected String itemCosts = "";
    protected String items = "";
    protected String from = "";
    protected String to = "";
    protected String remark = "";

    /**
     * Each log kind implements this, reading the fields as they are at the moment of the call, so
     * every setter a kind depends on must run before it.
     */
    public abstract void sendLog(String callback);

    /**
     * Setters store the value exactly as given, with no range, length or null check, and return
     * nothing, so they cannot be chained.
     */
    public void setHeroId(String heroId) {
        this.heroId = heroId;
    }

    public void setChargeId(int chargeId) {
        this.chargeId = chargeId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setPath(int path) {
        this.path = path;
    }

    public void setCardNum(int cardNum) {
        this.cardNum = cardNum;
    }

    public void setDiamondNum(int diamondNum) {
        this.diamondNum = diamondNum;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setDeadRoadName(int deadRoadName) {
        this.deadRoadName = deadRoadName;
    }

    public void setCoinCollection(int coinCollection) {
        this.coinCollection = coinCollection;
    }

    public void setGameStar(int gameStar) {
        this.gameStar = gameStar;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public void setItemCosts(String itemCosts) {
        this.itemCosts = itemCosts;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setRevieveCount(int revieveCount) {
        this.revieveCount = revieveCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(int type) {
        this.type = type;
    }
}
