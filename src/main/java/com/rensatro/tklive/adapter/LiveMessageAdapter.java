/*
 * Turns each live-room chat message into one styled line of text in a RecyclerView row.
 * onBindViewHolder first resets the shared TextView's size, width and style. It then builds the
 * text by message type and sub-type, collecting SpanItem records and putting fans and VIP badge
 * placeholders in front where they apply. The collected spans are applied in one pass by
 * buildSpannable after an optional HTML parse. A tap on a user name goes to the child-click
 * listener, a tap on the whole line goes to the base class item listener, and the share chip posts
 * a SHARE event.
 */
package com.rensatro.tklive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.CenteredImageSpan;
import com.rensatro.tklive.common.ClickDebounceLinkMovementMethod;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.common.RoundBackgroundSpan;
import com.rensatro.tklive.common.TextImageLoader;
import com.rensatro.tklive.model.ChatMsg;
import com.rensatro.tklive.model.MsgContent;
import com.rensatro.tklive.model.VipLev;
import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageAdapter extends RVBaseAdapter<LiveMessageAdapter.MessageViewHolder, ChatMsg> {

    /**
     * Colors for the official account's name, all other names, the default bubble background and
     * the music line background.
     */
    private static final int officialNameColor = Color.parseColor("#FFFF3343");
    private static final int normalNameColor = Color.parseColor("#FF7DDFFF");
    private static final int vipBackgroundColor = Color.parseColor("#3f000000");
    private static final int musicTagColor = Color.parseColor("#FFFFB219");
    private final Context context;
    private final TextImageLoader iconLoader;
    /**
     * largeText selects 14sp text and a 300dp row width instead of 12sp and 240dp. With
     * adjustWidth false, the layout's own width is kept.
     */
    private boolean largeText;
    private boolean adjustWidth = true;
    private ChildClickListener childClickListener;

    public LiveMessageAdapter(Context context) {
        this.context = context;
        iconLoader = new TextImageLoader();
    }

    /**
     * Puts the ten-character "[FANS_TAG]" placeholder in front when the sender is in the fans
     * group and covers positions 0 to 10 with the scaled badge. It has to run before
     * appendVipBadge, because its span is fixed at 0 while the VIP span is found later in the
     * built string.
     */
    private CharSequence appendFansBadge(ChatMsg model, List<SpanItem> spans, CharSequence builder, float textHeight) {
        if(model.is_gang) {
            builder = "[FANS_TAG]" + builder;
            Drawable tagDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_fans_badge);
            Drawable drawable = TextImageLoader.scaleDrawable(tagDrawable, textHeight);
            spans.add(SpanItem.create(0, 10, new CenteredImageSpan(drawable)));
        }
        return builder;
    }

    /**
     * Appends "[VIP_TAG] " only when the level code maps to a VipLev. The nine-character
     * placeholder is found by indexOf, so its span stays right whatever comes before it.
     */
    private CharSequence appendVipBadge(ChatMsg model, List<SpanItem> spans, CharSequence builder, TextView textView) {
        VipLev vipLev = LiveSession.getVipLev(model.vip_lev);
        if(vipLev != null) {
            builder = builder.toString() + "[VIP_TAG] ";
            Drawable placeholder = TextImageLoader.getPlaceholder(vipLev.getIcon(), textView, iconLoader);
            Drawable drawable = TextImageLoader.scaleDrawable(placeholder, TextImageLoader.getTextHeight(textView));
            int tagStart = builder.toString().indexOf("[VIP_TAG]");
            spans.add(SpanItem.create(tagStart, tagStart + 9, new CenteredImageSpan(drawable)));
        }
        return builder;
    }

    /**
     * Wraps the final text once and sets each collected span at its recorded start and end. The
     * offsets must match this exact text, so nothing may be added in front after a span was
     * recorded.
     */
    private CharSequence buildSpannable(CharSequence value, List<SpanItem> spanItems) {
        SpannableString builder = new SpannableString(value);
        for(SpanItem spanItem : spanItems) {
            for(Object span : spanItem.spans) {
                builder.setSpan(span, spanItem.start, spanItem.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Only the literal user id "official" gets the red-toned color. A null or any other id gets
     * the normal color, since TextUtils.equals accepts null.
     */
    private static int getNameColor(String user_id) {
        if(TextUtils.equals(user_id, "official")) {
            return officialNameColor;
        }
        return normalNameColor;
    }

    /**
     * The span covers the name plus the ": " separator. The listener is read at click time, so
     * setting it after binding still works.
     */
    private SpanItem createUserClickSpan(int nameColor, int nameStart, int nameEnd, ChatMsg model) {
        return SpanItem.create(nameStart, nameEnd, new ForegroundColorSpan(nameColor), new NoUnderlineClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if(childClickListener != null) {
                    childClickListener.onChildClick(model);
                }
            }
        });
    }

    private void onItemClick(MessageViewHolder holder, ChatMsg item, View view) {
        if(itemClickListener != null) {
            itemClickListener.onViewEvent(holder.itemView, item, holder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Size and width are set on every bind because a recycled holder may have been sized for
        // the other setting.
        if(largeText) {
            holder.contentView.setTextSize(14f);
            if(adjustWidth) holder.itemView.getLayoutParams().width = SizeUtils.dp2px(300f);
        } else {
            holder.contentView.setTextSize(12f);
            if(adjustWidth) holder.itemView.getLayoutParams().width = SizeUtils.dp2px(240f);
        }

        // Clears the text color, background tint and compound icons that an earlier message, such
        // as a music line, may have left.
        resetTextStyle(holder.contentView);
        final ChatMsg model = getItem(position);
        // Fallback "unsupported message type" text, kept when the type matches no case below.
        CharSequence value = "不支持的消息类型";
        float textHeight = TextImageLoader.getTextHeight(holder.contentView);
        int nameColor = getNameColor(model.user_id);
        List<SpanItem> spans = new ArrayList<>();
        switch (model.msg.type) {
            case MsgContent.MSG_TYPE_TEXT:
            {
                // Badges start from an empty string, so the fans span begins at 0 and the VIP
                // placeholder follows it.
                CharSequence badges = appendFansBadge(model, spans, "", textHeight);
                badges = appendVipBadge(model, spans, badges, holder.contentView);
                value = badges;
                String nameWithSeparator = model.name + ": ";
                // "&nbsp;" entities become spaces. HTML is parsed only when a font tag is present,
                // so plain content stays a String.
                String contentWithoutBlankSpace = model.msg.content.replace("&nbsp;", " ");
                CharSequence parsedContent = contentWithoutBlankSpace.contains("<font") ? Html.fromHtml(contentWithoutBlankSpace) : contentWithoutBlankSpace;
                switch (model.msg.sub_type) {
                    case 0://普通弹幕
                    {
                        value = TextUtils.concat(badges, nameWithSeparator, parsedContent);
                        // With both badges present, the prefix is 10 + 10 characters, so the name
                        // and separator start at 20.
                        int nameStart = value.toString().indexOf(nameWithSeparator);
                        spans.add(createUserClickSpan(nameColor, nameStart, nameStart + nameWithSeparator.length(), model));
                    }
                    break;
                    // Rendered the same way as sub-type 0.
                    case 1:
                    {
                        value = TextUtils.concat(badges, nameWithSeparator, parsedContent);
                        int nameStart = value.toString().indexOf(nameWithSeparator);
                        spans.add(createUserClickSpan(nameColor, nameStart, nameStart + nameWithSeparator.length(), model));
                    }
                    break;
                    case 2://点赞达人icon
                    {
                        // The six-character bracketed placeholder before the name is covered by
                        // the like-badge vector icon.
                        value = TextUtils.concat(badges, "[点赞达人] ", nameWithSeparator, parsedContent);
                        int tagStart = value.toString().indexOf("[点赞达人]");
                        Drawable tagDrawable = ContextCompat.getDrawable(context, R.drawable.vector_user_tag_dianzhan);
                        Drawable drawable = TextImageLoader.scaleDrawable(tagDrawable, textHeight);
                        spans.add(SpanItem.create(tagStart, tagStart + 6, new CenteredImageSpan(drawable)));

                        int nameStart = value.toString().indexOf(nameWithSeparator);
                        spans.add(createUserClickSpan(nameColor, nameStart, nameStart + nameWithSeparator.length(), model));
                    }
                    break;
                    case 3://点赞通知和数量
                    {
                        // Builds one sentence for a gift (p_type 2) or for likes, with the count,
                        // the item and the popularity gain.
                        nameWithSeparator = model.msg.p_type == 2 ? model.name + "赠送主播" + model.msg.num + "个" + model.msg.value + "，pk人气值+" + model.msg.popularity
                                : model.name + "点赞" + model.msg.value + "次，pk人气值+" + model.msg.popularity;
                        // Everything after the badges, from beginIndex to the end, takes the
                        // highlight color. String concatenation is enough here because the badge
                        // icons live in the spans list, not in the text.
                        int beginIndex = badges.length();
                        value = badges + nameWithSeparator;
                        spans.add(SpanItem.create(beginIndex, value.length(), new ForegroundColorSpan(Color.parseColor("#62EDFF"))));
                    }
                    break;
                    case 4://送礼
                    {
                        // "[GIFT]" is the last part of the text, so its span covers the final six
                        // positions. A 30-character value gives 24 to 30.
                        value = badges + model.name + "赠送" + model.msg.name + " [GIFT]";
                        // The whole line takes the sender's name color.
                        holder.contentView.setTextColor(nameColor);
                        //append giftIcon
                        Drawable placeholder = TextImageLoader.getPlaceholder(model.msg.icon, holder.contentView, iconLoader);
                        Drawable drawable = TextImageLoader.scaleDrawable(placeholder, textHeight);
                        int iconEnd = value.length();
                        int iconStart = iconEnd - "[GIFT]".length();
                        spans.add(SpanItem.create(iconStart, iconEnd, new CenteredImageSpan(drawable)));
                    }
                    break;
                }
                break;
            }
            case MsgContent.MSG_TYPE_WELCOME://进入直播间
            {
                CharSequence badges = appendFansBadge(model, spans, "", textHeight);
                badges = appendVipBadge(model, spans, badges, holder.contentView);
                value = badges + model.name + " 进入直播间";
                //set spans
                int nameStart = value.toString().indexOf(model.name);
                int nameEnd = nameStart + model.name.length();
                spans.add(SpanItem.create(nameStart, nameEnd, new ForegroundColorSpan(nameColor)));
                holder.contentView.setTextColor(Color.parseColor("#85FFFFFF"));
            }
            break;
            case MsgContent.MSG_TYPE_BUY://商品消息
            {
                value = model.msg.username + model.msg.action + " " + model.msg.goods_name;
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            }
            break;
            case MsgContent.MSG_TYPE_LOCAL_SHARE://分享
            {
                // The last two characters, the share word, become a rounded white chip with bold
                // text at 80% size. A tap on it posts a SHARE event rather than a user callback.
                value = model.msg.content + " 分享";
                RoundBackgroundSpan roundBackgroundSpan = new RoundBackgroundSpan(Color.WHITE, 
                        ContextCompat.getColor(context, R.color.text_black), SizeUtils.dp2px(10f));
                roundBackgroundSpan.setHorizontalPadding(SizeUtils.dp2px(6f));
                roundBackgroundSpan.setTextSize(holder.contentView.getTextSize() * 0.8f);
                spans.add(SpanItem.create(
                        value.length() - 2, value.length(),
                        roundBackgroundSpan,
                        new StyleSpan(Typeface.BOLD), new NoUnderlineClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                EventBus.sender(EventCodes.SHARE).post();
                            }
                        }
                ));
            }
            break;
            case MsgContent.MSG_TYPE_REWARD://打赏礼物
            {
                CharSequence badges = appendFansBadge(model, spans, "", textHeight);
                badges = appendVipBadge(model, spans, badges, holder.contentView);
                // The cost follows "[REWARD]", so the icon span ends where the cost begins. A cost
                // of "￥5" (2 characters) in a 40-character value gives the icon 30 to 38 and the
                // cost 38 to 40.
                String costTag = "￥" + model.msg.amount;
                value = badges + model.name + "打赏了主播[REWARD]" + costTag;
                //append giftIcon
                Drawable placeholder = TextImageLoader.getPlaceholder(model.msg.icon, holder.contentView, iconLoader);
                Drawable drawable = TextImageLoader.scaleDrawable(placeholder, textHeight);
                int iconEnd = value.length() - costTag.length();
                int iconStart = iconEnd - "[REWARD]".length();
                spans.add(SpanItem.create(iconStart, iconEnd, new CenteredImageSpan(drawable)));

                int tagStart = value.length() - costTag.length();
                spans.add(SpanItem.create(tagStart, value.length(), new ForegroundColorSpan(Color.parseColor("#FFFFFD00")), new StyleSpan(Typeface.BOLD_ITALIC)));
                holder.contentView.setTextColor(nameColor);
            }
            break;
            case MsgContent.MSG_TYPE_ADD_FANS://粉丝团
            {
                CharSequence badges = appendFansBadge(model, spans, "", textHeight);
                badges = appendVipBadge(model, spans, badges, holder.contentView);
                value = badges + model.name + "加入粉丝团";
                holder.contentView.setTextColor(nameColor);
            }
            break;
            case MsgContent.MSG_TYPE_LIVE_LINK_JOIN://连线
            {
                CharSequence badges = appendFansBadge(model, spans, "", textHeight);
                badges = appendVipBadge(model, spans, badges, holder.contentView);
                value = badges + model.msg.name + "加入了连线";
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            }
            break;
            case MsgContent.MSG_TYPE_LIVE_LINK_LEAVE://连线
            {
                CharSequence badges = appendFansBadge(model, spans, "", textHeight);
                badges = appendVipBadge(model, spans, badges, holder.contentView);
                value = badges + model.msg.name + "退出了连线";
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            }
            break;
            case MsgContent.MSG_TYPE_LOCAL_MUSIC://音频消息
            {
                value = model.msg.content;
                // Recolors the GradientDrawable background in place and adds the music and arrow
                // icons. resetTextStyle restores both at the next bind.
                GradientDrawable drawable = (GradientDrawable) holder.contentView.getBackground();
                drawable.setColor(musicTagColor);
                holder.contentView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_music_s, 0, R.mipmap.icon_arrow_right_white, 0);
            }
            break;
        }
        // Text with a font tag is parsed as HTML, and the spans are then set on the parsed result.
        if(value.toString().contains("<font")) {
            value = Html.fromHtml(value.toString());
        }
        value = buildSpannable(value, spans);
        holder.contentView.setText(value);
        // The listener goes on the TextView itself, which also receives the taps on clickable
        // spans.
        holder.contentView.setOnClickListener(v -> onItemClick(holder, model, v));
    }

    private void resetTextStyle(TextView contentView) {
        // Expects the layout to give the TextView a GradientDrawable background, which is
        // recolored rather than replaced.
        GradientDrawable placeDrawable = (GradientDrawable) contentView.getBackground();
        placeDrawable.setColor(vipBackgroundColor);
        contentView.setTextColor(Color.WHITE);
        contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_live_message, parent, false));
    }

    public void setOnItemChildClickListener(ChildClickListener listener) {
        this.childClickListener = listener;
    }

    public boolean isLargeText() {
        return largeText;
    }

    /**
     * Rebinds all rows so the new text size and width take effect.
     */
    public void setLargeText(boolean largeText) {
        this.largeText = largeText;
        notifyDataSetChanged();
    }

    /**
     * Sends no notification. The new value applies as rows are next bound.
     */
    public void setAdjustWidth(boolean adjustWidth) {
        this.adjustWidth = adjustWidth;
    }

    /**
     * Clickable spans drawn without the default underline. Subclasses supply onClick.
     */
    abstract static class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;

        private MessageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tvContent);
            // A movement method is needed for the ClickableSpans in the text to receive touches.
            // This one is shared through getInstance.
            contentView.setMovementMethod(ClickDebounceLinkMovementMethod.getInstance());
        }

    }

    /**
     * Records one text range and any number of spans to set on it later in buildSpannable.
     */
    static class SpanItem {
        int start;
        int end;
        Object[] spans;

        static SpanItem create(int start, int end, Object... spans) {
            SpanItem item = new SpanItem();
            item.start = start;
            item.end = end;
            item.spans = spans;
            return item;
        }
    }

    /**
     * Called with the message whose user name was tapped.
     */
    public interface ChildClickListener {
        void onChildClick(ChatMsg item);
    }
}
