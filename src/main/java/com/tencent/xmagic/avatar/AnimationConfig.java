/*
 * Holds one animation command: the target entity and animation, one of the four action strings, a
 * loop count and a start offset in microseconds.
 */
package com.tencent.xmagic.avatar;

/**
 * 动画配置
 */
public class AnimationConfig {
    // 动作类型-播放
    public static final String ACTION_PLAY = "play";
    // 动作类型-停止
    public static final String ACTION_STOP = "stop";
    // 动作类型-暂停
    public static final String ACTION_PAUSE = "pause";
    // 动作类型-继续
    public static final String ACTION_RESUME = "resume";
    // 动作所属的实体名称
    public String entityName;
    // 动画名称
    public String animName;
    // 当前的动作行为
    public String action;
    // 动画播放的循环计数
    public int loopCount = -1;
    // 动画开始播放的位置，单位微秒
    public long startPositionUs = 0;

    /**
     * Sets only the identifying fields; loopCount keeps -1 and startPositionUs keeps 0 unless
     * assigned afterwards.
     */
    public AnimationConfig(String entityName, String animName, String action) {
        this.entityName = entityName;
        this.animName = animName;
        this.action = action;
    }
}
