/*
 * Shows small gift effects on two stacked cards in a vertical layout and queues the gifts that
 * arrive while both cards are busy. Normal gifts go through enqueue into a capped pendingQueue.
 * Priority gifts go through enqueuePriority: they show at once on an idle card, take over the busy
 * card that has shown longest, or wait in priorityQueue. Each card stays between one and two
 * seconds. When its exit animation ends, the card resets and calls dispatch. dispatch serves
 * priorityQueue before pendingQueue and may cut short a card that has passed its minimum time.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTMsgItem;

import java.util.LinkedList;

/**
 * 直播间小礼物特效容器，内部通过两张独立卡片并发展示。
 */
public class MTGiftSmallEffectLayout extends LinearLayout {
    private static final Logger log = LoggerFactory.getLogger("MTGiftSmallEffect");

    /**
     * Cap on pendingQueue: once it is reached, unpaid gifts are dropped and a paid gift evicts the
     * oldest unpaid entry.
     */
    private static final int MAX_PENDING_SMALL_GIFT_EFFECT = 50;
    /**
     * A waiting normal gift can push a card out only after this time; minTimeoutTask also
     * re-checks at this moment.
     */
    private static final long SMALL_GIFT_MIN_DISPLAY_MS = 1000;
    /**
     * maxTimeoutTask dismisses the card after this time whether or not anything is waiting,
     * priority cards included.
     */
    private static final long SMALL_GIFT_MAX_DISPLAY_MS = 2000;

    /**
     * Queue entry pairing a message with its paid flag; canEnqueue never evicts a paid entry.
     */
    private static class PendingGift {
        final MTMsgItem item;
        final boolean paid;

        PendingGift(MTMsgItem item, boolean paid) {
            this.item = item;
            this.paid = paid;
        }
    }

    /**
     * Normal gifts in arrival order; dispatch gives them only the idle cards that the priority
     * queue left unused.
     */
    private final LinkedList<PendingGift> pendingQueue = new LinkedList<>();
    /**
     * Holds priority gifts only while no card is idle or showing, that is, while both cards are in
     * their exit animation.
     */
    private final LinkedList<PendingGift> priorityQueue = new LinkedList<>();

    private EffectCard primaryCard;
    private EffectCard secondaryCard;

    public MTGiftSmallEffectLayout(Context context) {
        this(context, null);
    }

    public MTGiftSmallEffectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTGiftSmallEffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCards();
    }

    /**
     * A null item is ignored; a rejected item is logged and dropped.
     */
    public void enqueue(MTMsgItem item, boolean paid) {
        if (item == null) {
            return;
        }
        if (!canEnqueue(item, paid)) {
            log.info("dropGiftSmallEffect, pendingSize=" + pendingQueue.size()
                    + ", giftId=" + item.giftId
                    + ", msgId=" + item.msgId
                    + ", paidGift=" + paid);
            return;
        }
        pendingQueue.offer(new PendingGift(item, paid));
        log.info("enqueueGiftSmallEffect, pendingSize=" + pendingQueue.size()
                + ", giftId=" + item.giftId
                + ", msgId=" + item.msgId
                + ", paidGift=" + paid);

        // dispatch may show the item just offered right away, or start switching out a card that
        // has passed its minimum time.
        dispatch();
    }

    /**
     * 优先级展示：有空闲卡片时立即展示；否则抢占最早出现的展示中卡片（优先挑非约弹卡片）；
     * 两张卡片都在退场时放入 priorityQueue，等卡片空闲后再展示。
     */
    public void enqueuePriority(MTMsgItem item, boolean paid) {
        if (item == null) {
            return;
        }
        PendingGift pendingGift = new PendingGift(item, paid);
        // Returns an idle card first, then the showing card with the earliest shownAt
        // (non-priority preferred), and null only when both cards are exiting.
        EffectCard availableCard = findAvailableCard();
        if (availableCard == null) {
            // Picked up by dispatchPriority once an exit animation ends and resets a card.
            priorityQueue.offer(pendingGift);
            log.info("deferPriorityGiftSmallEffect, pendingSize=" + pendingQueue.size()
                    + ", priorityPendingSize=" + priorityQueue.size()
                    + ", giftId=" + item.giftId
                    + ", msgId=" + item.msgId);
            return;
        }
        log.info("showPriorityGiftSmallEffectNow, pendingSize=" + pendingQueue.size()
                + ", priorityPendingSize=" + priorityQueue.size()
                + ", giftId=" + item.giftId
                + ", msgId=" + item.msgId
                + ", paidGift=" + paid
                + ", targetBusy=" + !availableCard.isIdle()
                + ", targetPriority=" + availableCard.isPriority());
        // The displaced gift, if any, is not put back in a queue; the card's timers and animation
        // are dropped without an exit animation.
        availableCard.replaceWithPriority(pendingGift);
    }

    /**
     * Returns both cards to idle and invisible, which also cancels their timers and image loads.
     */
    public void reset() {
        pendingQueue.clear();
        priorityQueue.clear();
        if (primaryCard != null) {
            primaryCard.reset();
        }
        if (secondaryCard != null) {
            secondaryCard.reset();
        }
    }

    /**
     * Both cards use the same layout and are added primary above secondary; INVISIBLE rather than
     * GONE keeps their space reserved.
     */
    private void initCards() {
        setOrientation(VERTICAL);
        setClickable(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        primaryCard = new EffectCard(inflater.inflate(R.layout.mt_gift_small_effect_card, this, false));
        secondaryCard = new EffectCard(inflater.inflate(R.layout.mt_gift_small_effect_card, this, false));
        addView(primaryCard.root);
        addView(secondaryCard.root);
        primaryCard.root.setVisibility(INVISIBLE);
        secondaryCard.root.setVisibility(INVISIBLE);
    }

    /**
     * Order matters: priority gifts claim idle cards before normal ones, and assignPending only
     * runs once no idle card is left to fill.
     */
    private void dispatch() {
        dispatchPriority();
        if (primaryCard != null && primaryCard.isIdle()) {
            showNext(primaryCard);
        }
        if (secondaryCard != null && secondaryCard.isIdle()) {
            showNext(secondaryCard);
        }
        assignPending();
    }

    /**
     * With an empty queue the card simply stays idle.
     */
    private void showNext(EffectCard card) {
        PendingGift pendingGift = pendingQueue.poll();
        if (pendingGift == null || pendingGift.item == null) {
            return;
        }
        log.info("showGiftSmallEffect, pendingSize=" + pendingQueue.size()
                + ", giftId=" + pendingGift.item.giftId
                + ", msgId=" + pendingGift.item.msgId
                + ", paidGift=" + pendingGift.paid);
        card.show(pendingGift);
    }

    private void dispatchPriority() {
        if (priorityQueue.isEmpty()) {
            return;
        }
        if (primaryCard != null && primaryCard.isIdle()) {
            showPriorityOn(primaryCard);
        }
        if (secondaryCard != null && secondaryCard.isIdle()) {
            showPriorityOn(secondaryCard);
        }
    }

    private void showPriorityOn(EffectCard card) {
        PendingGift pendingGift = priorityQueue.poll();
        if (pendingGift == null || pendingGift.item == null) {
            return;
        }
        log.info("showPendingPriorityGiftSmallEffect, pendingSize=" + pendingQueue.size()
                + ", priorityPendingSize=" + priorityQueue.size()
                + ", giftId=" + pendingGift.item.giftId
                + ", msgId=" + pendingGift.item.msgId);
        card.showPriority(pendingGift);
    }

    /**
     * Under the cap every gift is accepted. Example: with 50 queued, an unpaid gift is refused,
     * while a paid gift removes the first unpaid entry from the head (the oldest), leaving 49, and
     * is then offered to make 50 again.
     */
    private boolean canEnqueue(MTMsgItem item, boolean paid) {
        if (pendingQueue.size() < MAX_PENDING_SMALL_GIFT_EFFECT) {
            return true;
        }
        if (!paid) {
            return false;
        }
        for (int i = 0; i < pendingQueue.size(); i++) {
            PendingGift pending = pendingQueue.get(i);
            if (pending == null || pending.paid) {
                continue;
            }
            // Removing by index is safe here because the method returns immediately after.
            PendingGift removed = pendingQueue.remove(i);
            log.info("dropOldNonPaidForPaidGift, pendingSize=" + pendingQueue.size()
                    + ", removedGiftId=" + ((removed == null || removed.item == null) ? "" : removed.item.giftId)
                    + ", newGiftId=" + item.giftId);
            return true;
        }
        return true;
    }

    /**
     * At most one card is dismissed per call, primary tried first; the freed card only takes the
     * next gift after its exit animation ends and calls dispatch.
     */
    private void assignPending() {
        if (pendingQueue.isEmpty()) {
            return;
        }
        if (primaryCard != null && trySwitch(primaryCard, "pending_available")) {
            return;
        }
        if (secondaryCard != null) {
            trySwitch(secondaryCard, "pending_available");
        }
    }

    /**
     * 卡片已展示满最短时长且有普通待展示项时将其切出；
     * 约弹卡片不会被普通待展示项切出。
     */
    private boolean trySwitch(EffectCard card, String reason) {
        // Returns true only when it started a dismissal: the card must be showing, not already
        // exiting, and shown for at least SMALL_GIFT_MIN_DISPLAY_MS.
        if (card == null || pendingQueue.isEmpty() || !card.isReadyToDismiss()) {
            return false;
        }
        if (card.isPriority()) {
            log.info("keepPriorityGiftSmallEffectForNormalPending, reason=" + reason
                    + ", pendingSize=" + pendingQueue.size()
                    + ", priorityPendingSize=" + priorityQueue.size());
            return false;
        }
        log.info("switchGiftSmallEffect, reason=" + reason
                + ", pendingSize=" + pendingQueue.size()
                + ", priorityPendingSize=" + priorityQueue.size());
        // The card stays busy through the exit animation, so the next gift waits for that
        // animation's end callback.
        card.dismiss(reason);
        return true;
    }

    /**
     * 返回当前可立即展示约弹的卡片：
     * 优先空闲卡片；都忙时，优先非约弹卡片中的"上次出现时间最早"那一张。
     */
    private EffectCard findAvailableCard() {
        if (primaryCard != null && primaryCard.isIdle()) {
            return primaryCard;
        }
        if (secondaryCard != null && secondaryCard.isIdle()) {
            return secondaryCard;
        }
        EffectCard preferredNonPriority = pickCard(false);
        if (preferredNonPriority != null) {
            return preferredNonPriority;
        }
        // 双卡都是约弹兜底
        return pickCard(true);
    }

    /**
     * @param includePriority 是否考虑约弹卡作为候选；
     *                        false 时只在普通卡里挑"最早出现"的；
     *                        true 时在所有展示中的卡片里挑最早出现的。
     */
    private EffectCard pickCard(boolean includePriority) {
        // A card counts only while showing, so cards in their exit animation are never picked.
        EffectCard candidate = null;
        if (primaryCard != null && primaryCard.isShowing()
                && (includePriority || !primaryCard.isPriority())) {
            candidate = primaryCard;
        }
        if (secondaryCard != null && secondaryCard.isShowing()
                && (includePriority || !secondaryCard.isPriority())) {
            // Strict less-than means the primary wins a tie. Example: primary shownAt 1000 and
            // secondary 1500 gives primary.
            if (candidate == null || secondaryCard.getShownAt() < candidate.getShownAt()) {
                candidate = secondaryCard;
            }
        }
        return candidate;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears queues and posted timers so no callback runs after the view leaves the window.
        reset();
        super.onDetachedFromWindow();
    }

    /**
     * Lifecycle: idle (busy false), then showing (busy, not dismissed), then exiting (busy and
     * dismissed), then reset to idle. As an inner class its callbacks reach the layout's queues,
     * trySwitch and dispatch.
     */
    private class EffectCard {
        private final View root;
        private final ImageView avatarView;
        private final TextView userNameView;
        private final TextView actionTextView;
        private final ImageView iconView;

        /**
         * True from bind until reset, so it also covers the exit animation.
         */
        private boolean busy;
        /**
         * Set when the exit animation starts; it keeps dismiss and trySwitch from acting twice on
         * one showing.
         */
        private boolean dismissed;
        /** 当前展示项是否为约弹：true 时不参与普通 assign/trySwitch 抢占。 */
        private boolean priority;
        /** 当前展示项开始时间（毫秒），用于最短展示时长判断和抢占时挑选最早出现的卡片。 */
        private long shownAt;
        /**
         * Kept so cancelTimers can remove exactly these callbacks from the view.
         */
        private Runnable minTimeoutTask;
        private Runnable maxTimeoutTask;

        EffectCard(View view) {
            root = view;
            avatarView = view.findViewById(R.id.buying_msg_avatar);
            userNameView = view.findViewById(R.id.buying_msg_user_name);
            actionTextView = view.findViewById(R.id.buying_msg_action_text);
            iconView = view.findViewById(R.id.buying_msg_action_icon);
        }

        boolean isIdle() {
            return !busy;
        }

        boolean isReadyToDismiss() {
            // Example: with shownAt 10,000, the check is false at 10,999 and true at 11,000.
            return busy && !dismissed && System.currentTimeMillis() - shownAt >= SMALL_GIFT_MIN_DISPLAY_MS;
        }

        boolean isShowing() {
            return busy && !dismissed;
        }

        boolean isPriority() {
            return priority;
        }

        long getShownAt() {
            return shownAt;
        }

        void show(PendingGift pendingGift) {
            bind(pendingGift, false);
        }

        void showPriority(PendingGift pendingGift) {
            bind(pendingGift, true);
        }

        void replaceWithPriority(PendingGift pendingGift) {
            // reset first cancels the old timers so they cannot act on the new showing.
            reset();
            showPriority(pendingGift);
        }

        /**
         * Callers only bind a card that is idle or was just reset, so old timers are already
         * cancelled and the fields can be overwritten.
         */
        private void bind(PendingGift pendingGift, boolean priorityFlag) {
            MTMsgItem msgItem = pendingGift.item;
            busy = true;
            dismissed = false;
            priority = priorityFlag;
            shownAt = System.currentTimeMillis();
            root.setVisibility(VISIBLE);
            // Stops any leftover animation so the enter animation starts clean.
            root.clearAnimation();

            // Each field falls back to its from* counterpart when empty; an empty name then
            // displays as "匿名用户".
            String avatarUrl = TextUtils.isEmpty(msgItem.avatar) ? msgItem.fromHeadUrl : msgItem.avatar;
            String userName = TextUtils.isEmpty(msgItem.userName) ? msgItem.fromUserName : msgItem.userName;
            String giftName = TextUtils.isEmpty(msgItem.giftName) ? "" : msgItem.giftName;

            userNameView.setText(TextUtils.isEmpty(userName) ? "匿名用户" : userName);
            actionTextView.setText("送出" + giftName);
            loadAvatar(avatarUrl);
            loadGiftImage(msgItem.giftImage);
            playEnterAnimation();

            // At one second it only gives way if normal gifts wait and the card is not priority;
            // otherwise the card stays until the maximum.
            minTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    trySwitch(EffectCard.this, "minimum_reached");
                }
            };
            maxTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    dismiss("maximum_reached");
                }
            };
            root.postDelayed(minTimeoutTask, SMALL_GIFT_MIN_DISPLAY_MS);
            root.postDelayed(maxTimeoutTask, SMALL_GIFT_MAX_DISPLAY_MS);
        }

        /**
         * Does not call dispatch itself; the exit listener and callers decide what shows next.
         * busy is cleared last, after the card is hidden.
         */
        void reset() {
            cancelTimers();
            dismissed = false;
            priority = false;
            shownAt = 0;
            root.clearAnimation();
            clearImage(avatarView);
            clearImage(iconView);
            root.setVisibility(INVISIBLE);
            busy = false;
        }

        void dismiss(String reason) {
            // Guard makes a second call a no-op, for example the max timer firing after trySwitch
            // already started the exit.
            if (!busy || dismissed) {
                return;
            }
            dismissed = true;
            // Cancelling here stops maxTimeoutTask from firing during the exit animation.
            cancelTimers();
            log.info("dismissGiftSmallEffect, reason=" + reason
                    + ", pendingSize=" + pendingQueue.size()
                    + ", priorityPendingSize=" + priorityQueue.size()
                    + ", priority=" + priority);
            playExitAnimation();
        }

        private void cancelTimers() {
            if (minTimeoutTask != null) {
                root.removeCallbacks(minTimeoutTask);
                minTimeoutTask = null;
            }
            if (maxTimeoutTask != null) {
                root.removeCallbacks(maxTimeoutTask);
                maxTimeoutTask = null;
            }
        }

        private void playEnterAnimation() {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mt_gift_small_effect_enter);
            root.startAnimation(animation);
        }

        private void playExitAnimation() {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mt_gift_small_effect_exit);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reset must come before dispatch so the card is idle when dispatch looks for
                    // one.
                    reset();
                    dispatch();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            root.startAnimation(animation);
        }

        /**
         * An empty URL or an exception from the Glide call leaves the avatar blank; otherwise it
         * loads circle-cropped.
         */
        private void loadAvatar(String avatarUrl) {
            try {
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarView.setImageDrawable(null);
                    return;
                }
                Glide.with(getContext())
                        .load(avatarUrl)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(avatarView);
            } catch (Throwable ignore) {
                avatarView.setImageDrawable(null);
            }
        }

        /**
         * An empty URL or a failing Glide call falls back to the default item image.
         */
        private void loadGiftImage(String giftImageUrl) {
            try {
                if (TextUtils.isEmpty(giftImageUrl)) {
                    iconView.setImageResource(R.mipmap.live_item_default);
                    return;
                }
                Glide.with(getContext())
                        .load(giftImageUrl)
                        .into(iconView);
            } catch (Throwable ignore) {
                iconView.setImageResource(R.mipmap.live_item_default);
            }
        }

        private void clearImage(ImageView imageView) {
            try {
                // Clearing through Glide cancels any pending load into this view so a late result
                // cannot land on the card's next gift.
                Glide.with(getContext()).clear(imageView);
            } catch (Throwable ignore) {
                imageView.setImageDrawable(null);
            }
        }
    }
}
