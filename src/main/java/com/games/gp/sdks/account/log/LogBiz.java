/*
 * Keeps one shared instance that maps the numeric log ids 1, 2, 3 and 8 to a DeathLog, ConsumeLog,
 * ChargeLog and PageLog. A caller first runs initLog for an id, then fills fields through the
 * setCharge, setConsume, setDeath and setPage forwarders, then calls sendLog with the same id,
 * which hands that log object an ad code. The forwarders and sendLog use the object that initLog
 * created, so calling them before initLog for that id throws NullPointerException. Ids other than
 * the four are ignored by both switches. canSend is a separate static check on the global init
 * flags and does not depend on the instance.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.account.Constants;

public class LogBiz {
    /**
     * Each field stays null until initLog is called with its id; a second initLog for the same id
     * replaces the object, and any fields set on the old one are dropped.
     */
    private BaseLog chargeLog = null;
    private BaseLog consumeLog = null;
    private BaseLog deathLog = null;
    private BaseLog pageLog = null;

    private static LogBiz instance;

    /**
     * Returns false while the flag array is not set. For example, logid 8 reads arrLogInit[7],
     * while an id of 0 or less, or one past the array's length, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean canSend(int logid) {
        // 此处的 ID 比实际对应的 -1
        return Constants.arrLogInit != null && Constants.arrLogInit[logid-1] == 1;
    }

    private LogBiz() {

    }

    /**
     * Creates the instance on the first call; the constructor builds no log objects, so each id
     * still needs initLog.
     */
    public static LogBiz getInstance() {
        if (instance == null) {
            instance = new LogBiz();
        }
        return instance;
    }

    /**
     * An id outside 1, 2, 3 and 8 falls through and leaves every field as it was.
     */
    public void initLog(int logid) {
        switch (logid) {
            case 1:
                deathLog = new DeathLog();
                break;
            case 2:
                consumeLog = new ConsumeLog();
                break;
            case 3:
                chargeLog = new ChargeLog();
                break;
            case 8:
                pageLog = new PageLog();
                break;
        }
    }

    public void sendLog(int logid) {
        // Sends with an empty ad code.
        sendLog(logid, "");
    }

    /**
     * Delegates to the log object's own sendLog (for PageLog that builds a JSON record and queues
     * it in LogCache); the id must have been passed to initLog first.
     */
    public void sendLog(int logid, String adcode) {
        switch (logid) {
            case 1:
                deathLog.sendLog(adcode);
                break;
            case 2:
                consumeLog.sendLog(adcode);
                break;
            case 3:
                chargeLog.sendLog(adcode);
                break;
            case 8:
                pageLog.sendLog(adcode);
                break;
        }
    }

    /**
     * Each forwarder from here on writes one field on the charge, consume, death or page object,
     * and the value stays there until sendLog for that id uses it.
     */
    public void setChargeHeroId(String heroID) {
        chargeLog.setHeroId(heroID);
    }

    public void setChargeId(int ChargeId) {
        chargeLog.setChargeId(ChargeId);
    }

    public void setChargeLevel(int Level) {
        chargeLog.setLevel(Level);
    }

    public void setChargeMaxLevel(int MaxLevel) {
        chargeLog.setMaxLevel(MaxLevel);
    }

    public void setChargeMoney(float Money) {
        chargeLog.setMoney(Money);
    }

    public void setChargeParam(String Param) {
        chargeLog.setParam(Param);
    }

    public void setChargeParam2(String Param2) {
        chargeLog.setParam2(Param2);
    }

    public void setChargePath(int Path) {
        chargeLog.setPath(Path);
    }

    public void setConsumeCardNum(int CardNum) {
        consumeLog.setCardNum(CardNum);
    }

    public void setConsumeDiamondNum(int DiamondNum) {
        consumeLog.setDiamondNum(DiamondNum);
    }

    public void setConsumeDistance(int Distance) {
        consumeLog.setDistance(Distance);
    }

    public void setConsumeHeroId(String HeroId) {
        consumeLog.setHeroId(HeroId);
    }

    public void setConsumeItemId(int ItemId) {
        consumeLog.setItemId(ItemId);
    }

    public void setConsumeMaxLevel(int MaxLevel) {
        consumeLog.setMaxLevel(MaxLevel);
    }

    public void setConsumeParam(String Param) {
        consumeLog.setParam(Param);
    }

    public void setConsumeParam2(String Param2) {
        consumeLog.setParam2(Param2);
    }

    public void setConsumePath(int Path) {
        consumeLog.setPath(Path);
    }

    public void setDeadRoadName(int RoadName) {
        deathLog.setDeadRoadName(RoadName);
    }

    public void setDeathCoinCollection(int CoinCollection) {
        deathLog.setCoinCollection(CoinCollection);
    }

    public void setDeathDiamondNum(int DiamondNum) {
        deathLog.setDiamondNum(DiamondNum);
    }

    public void setDeathDistance(int Distance) {
        deathLog.setDistance(Distance);
    }

    public void setDeathGameStar(int GameStar) {
        deathLog.setGameStar(GameStar);
    }

    public void setDeathGameTime(int GameTime) {
        deathLog.setGameTime(GameTime);
    }

    public void setDeathHeroId(String HeroId) {
        deathLog.setHeroId(HeroId);
    }

    public void setDeathItemCosts(String ItemCosts) {
        deathLog.setItemCosts(ItemCosts);
    }

    public void setDeathItems(String Items) {
        deathLog.setItems(Items);
    }

    public void setDeathParam(String Param) {
        deathLog.setParam(Param);
    }

    public void setDeathParam2(String Param2) {
        deathLog.setParam2(Param2);
    }

    public void setDeathPath(int Path) {
        deathLog.setPath(Path);
    }

    public void setDeathResult(int Result) {
        deathLog.setResult(Result);
    }

    public void setDeathRevieveCount(int RevieveCount) {
        deathLog.setRevieveCount(RevieveCount);
    }

    public void setDeathScore(int Score) {
        deathLog.setScore(Score);
    }

    public void setPageFrom(String From) {
        pageLog.setFrom(From);
    }

    public void setPageParam(String Param) {
        pageLog.setParam(Param);
    }

    public void setPageParam2(String Param2) {
        pageLog.setParam2(Param2);
    }

    public void setPageRemark(String Remark) {
        pageLog.setRemark(Remark);
    }

    public void setPageTo(String To) {
        pageLog.setTo(To);
    }

    public void setPageType(int Type) {
        pageLog.setType(Type);
    }
}
