package com.games.gp.sdks.ad.models;

/**
 * How a channel is picked from the ready ones (server "pop_type").
 */
public enum PopType {
    //0: 按权重随机
    概率,
    //1: 按顺序
    顺序
}
