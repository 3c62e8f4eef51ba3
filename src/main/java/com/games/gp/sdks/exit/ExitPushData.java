package com.games.gp.sdks.exit;

import java.util.List;

/**
 * The exit-push answer: the items of the exit prompt and the "more games" items.
 */
public class ExitPushData {
    public List<ExitPushItem> items;
    public List<ExitPushItem> mores;
}
