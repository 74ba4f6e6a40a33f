/*
 * A mutable holder for a Payload's values: strings, ints, longs, one boolean and two Bitmaps, each
 * exposed both as a public field and through getters and setters that only read or assign it.
 * Because the fields are public, a write through a setter and a direct field write land in the
 * same slot, and any code holding the instance sees either. No method validates, converts or
 * derives a value. There is no required call order. Every field starts at its Java default (null,
 * 0, false) except retryCount, which starts at 1. Some accessors carry @Keep so that code
 * shrinking keeps them under their exact names.
 */
package com.miretix;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * equals and hashCode are not overridden, so two Payload objects with identical field values are
 * still unequal, and each is its own key in a HashMap or HashSet.
 */
public class Payload {
    /**
     * getFlags and setFlags read and assign this field directly, with no masking or merging of
     * bits, so setFlags(6) followed by getFlags() returns 6 whatever was set before.
     */
    public int flags;
    public String icon;
    public String title;
    /**
     * Unset String fields stay null, so callers of any String getter here must handle null. This
     * class never substitutes an empty string.
     */
    public String content;
    public String message;
    public String body;
    public String webUrl;
    public String channel;
    /**
     * timestamp and expiryTime are long, unlike ttl and the other int fields. Values above
     * 2147483647 are therefore kept whole here.
     */
    public long timestamp;
    public long expiryTime;
    public int count;
    public String thumb;
    public String summary;
    public String reply;
    public String quickReply;
    public String badgeText;
    public String subtitle;
    public String group;
    public int progress;
    public String smallIcon;
    public String largeIcon;
    public int position;
    public String textContent;
    public String deliveryId;
    public String launchUrl;
    public String channelName;
    public String sound;
    /**
     * Both names are declared on one line. projectNumber is written by setProjectNumber but read
     * by getFromProjectNumber, so a rename has to cover both method names.
     */
    public String appKey, projectNumber;
    public String header;
    public String footer;
    public String sectionKey;
    public String tempFlag;
    public String imageUrl;
    public String sortKey;
    public int maxCount;
    public String wearOnly;
    public String vibrate;
    public String ledColor;
    public String tag;
    public String sender;
    public String badge;
    /**
     * ttl is an int. A long passed to setTtl needs an explicit cast, which keeps only the low 32
     * bits: (int) 4294967297L becomes 1.
     */
    public int ttl;
    public String tl;
    public String trayIcon, description;
    /**
     * retryCount has the only non-default initial value in the class. A fresh Payload returns 1
     * from getRetryCount until setRetryCount replaces it.
     */
    public int retryCount = 1;
    /**
     * liked is read by isLike and written by setLike, so the bean-style property name is "like",
     * not the field name.
     */
    public boolean liked;
    /**
     * The setter stores the caller's Bitmap reference, not a copy. Any later change to that Bitmap
     * object, including recycling it, shows up through getLargeBitmap. The explicit null matches
     * the default.
     */
    public Bitmap largeBitmap = null;
    public String mediaContentUrl;
    /**
     * Like largeBitmap, this holds a shared Bitmap reference that setMediaBitmap assigns as given.
     */
    public Bitmap mediaBitmap = null;
    public String groupKey;


    /**
     * notifyPriority, importance and priorityLevel are three separate ints, each with its own
     * accessors. Nothing here keeps them consistent with one another.
     */
    public int notifyPriority;



    public String pubDate, category, collapseId, sourceUrl,
            deepLink, extra, bigPictureUrl, extraText;
    public String publicGlobalKey, soundName, iconPath,
            versionCode, offlineCampaign;
    public String act1Icon, act2Icon, actionTarget, editBoxTitle, type_input_to_payload,
            rawTitle, rawBody, rawAction;
    /**
     * These ints start at 0, so a getter returning 0 cannot tell an unset value from an explicit
     * setX(0).
     */
    public int importance, layout, priorityLevel,
            accentColor, customNotification, visibility, lockScreenMode;
    public String uuid;

    /**
     * dropdownText is reached through getDropdown_text and setDropdown_text, whose underscore
     * names differ from the field's.
     */
    public String validation, dropdownText, style;
    public String rawPayload;




    @Keep
    public String getTrayIcon() {
        return trayIcon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Keep
    public String getPubDate() {
        return pubDate;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Keep
    public String getCategory() {
        return category;
    }


    public String getRawTitle() {
        return rawTitle;
    }

    public String getSound() {
        return sound;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @Keep
    public int getCustomNotification() {
        return customNotification;
    }

    @Keep
    public String getEditBoxTitle() {
        return editBoxTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Passing null clears the stored Bitmap. No check rejects it.
     */
    public void setLargeBitmap(Bitmap largeBitmap) {
        this.largeBitmap = largeBitmap;
    }
    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }



    @Keep
    public String getPublic_global_key() {
        return publicGlobalKey;
    }

    public String getMessage() {
        return message;
    }

    public String getGroup() {
        return group;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getActionTarget() {
        return actionTarget;
    }

    @Keep
    public String getType_input_to_payload() {
        return type_input_to_payload;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getRawBody() {
        return rawBody;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setMediaBitmap(Bitmap mediaBitmap) {
        this.mediaBitmap = mediaBitmap;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public int getLayout() {
        return layout;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
    /**
     * getAct1icon has a lowercase i while its setter is setAct1Icon. Bean-style naming derives
     * act1icon here and act1Icon there, so tools matching getters to setters by name treat them as
     * two properties. The same holds for getAct2icon and setAct2Icon.
     */
    @Keep
    public String getAct1icon() {
        return act1Icon;
    }
    @Keep
    public String getAct2icon() {
        return act2Icon;
    }
    @Keep
    public String getDescription() {
        return description;
    }


    /**
     * getFromProjectNumber returns projectNumber. The property name derived from it,
     * fromProjectNumber, does not match setProjectNumber.
     */
    @Keep
    public String getFromProjectNumber() {
        return projectNumber;
    }

    @Keep
    public String getDropdown_text() {
        return dropdownText;
    }

    public String getSectionKey() {
        return sectionKey;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    @Keep
    public String getRawPayload() {
        return rawPayload;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTl(String tl) {
        this.tl = tl;
    }

    @Keep
    public String getTl() {
        return tl;
    }
    public int getAccentColor() {
        return accentColor;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    public String getSender() {
        return sender;
    }

    public void setCollapseId(String collapseId) {
        this.collapseId = collapseId;
    }

    /**
     * Any int is accepted, including 0 or negative values, and the initial 1 is simply
     * overwritten.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    /**
     * A boolean getter with the is- prefix. Together with setLike it forms the bean property
     * "like", which maps onto the field liked.
     */
    @Keep
    public boolean isLike() {
        return liked;
    }

    @Keep
    public String getCollapseId() {
        return collapseId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getIcon() {
        return icon;
    }

    public int getTtl() {
        return ttl;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public void setQuickReply(String quickReply) {
        this.quickReply = quickReply;
    }

    public void setTempFlag(String tempFlag) {
        this.tempFlag = tempFlag;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public Bitmap getLargeBitmap() {
        return largeBitmap;
    }

    public String getVibrate() {
        return vibrate;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLockScreenMode(int lockScreenMode) {
        this.lockScreenMode = lockScreenMode;
    }

    @Keep
    public String getValidation() {
        return validation;
    }


    public int getFlags() {
        return flags;
    }
    @Keep
    public String getMediaContentUrl() {
        return mediaContentUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getFooter() {
        return footer;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public String getTempFlag() {
        return tempFlag;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
    public void setReply(String reply) {
        this.reply = reply;
    }



    public int getProgress() {
        return progress;
    }

    public String getStyle() {
        return style;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    @Keep
    public String getOfflineCampaign() {
        return offlineCampaign;
    }

    public void setOfflineCampaign(String offlineCampaign) {
        this.offlineCampaign = offlineCampaign;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }

    public void setAct1Icon(String act1Icon) {
        this.act1Icon = act1Icon;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setRawAction(String rawAction) {
        this.rawAction = rawAction;
    }

    public String getBody() {
        return body;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRawTitle(String rawTitle) {
        this.rawTitle = rawTitle;
    }

    public void setLedColor(String ledColor) {
        this.ledColor = ledColor;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Bitmap getMediaBitmap() {
        return mediaBitmap;
    }

    public String getQuickReply() {
        return quickReply;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setNotifyPriority(int notifyPriority) {
        this.notifyPriority = notifyPriority;
    }
    public int getVisibility() {
        return visibility;
    }

    public int getLockScreenMode() {
        return lockScreenMode;
    }
    public void setActionTarget(String actionTarget) {
        this.actionTarget = actionTarget;
    }
    public void setSound(String sound) {
        this.sound = sound;
    }
    /**
     * setPublic_global_key assigns publicGlobalKey. The parameter name mirrors the method's
     * underscore spelling rather than the field's.
     */
    public void setPublic_global_key(String public_global_key) {
        this.publicGlobalKey = public_global_key;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public String getHeader() {
        return header;
    }
    public void setAct2Icon(String act2Icon) {
        this.act2Icon = act2Icon;
    }

    public void setGroup(String group) {
        this.group = group;
    }
    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public String getReply() {
        return reply;
    }
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }


    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setRawPayload(String rawPayload) {
        this.rawPayload = rawPayload;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRawAction() {
        return rawAction;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }
    public String getTag() {
        return tag;
    }

    public String getSummary() {
        return summary;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }
    @Keep
    public void setCategory(String category) {
        this.category = category;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setWearOnly(String wearOnly) {
        this.wearOnly = wearOnly;
    }

    public String getSortKey() {
        return sortKey;
    }

    public int getNotifyPriority() {
        return notifyPriority;
    }

    public void setSectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
    }

    /**
     * setProjectNumber writes the same field that getFromProjectNumber reads.
     */
    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }
    @Keep
    public void setDropdown_text(String dropdown_text) {
        this.dropdownText = dropdown_text;
    }
    @Keep
    public void setCustomNotification(int customNotification) {
        this.customNotification = customNotification;
    }

    @Keep
    public void setType_input_to_payload(String type_input_to_payload) {
        this.type_input_to_payload = type_input_to_payload;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    @Keep
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    @Keep
    public void setValidation(String validation) {
        this.validation = validation;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTextContent() {
        return textContent;
    }
    @Keep
    public void setDescription(String description) {
        this.description = description;
    }
    @Keep
    public void setMediaContentUrl(String mediaContentUrl) {
        this.mediaContentUrl = mediaContentUrl;
    }

    @Keep
    public void setEditBoxTitle(String editBoxTitle) {
        this.editBoxTitle = editBoxTitle;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * expiryTime is stored exactly as passed. This class never compares it with timestamp or with
     * the current time.
     */
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }
    public void setTrayIcon(String trayIcon) {
        this.trayIcon = trayIcon;
    }

    public int getImportance() {
        return importance;
    }
    public String getSoundName() {
        return soundName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }
    /**
     * setLike writes the field liked, so a search for "setLiked" or "getLiked" will not find these
     * accessors.
     */
    @Keep
    public void setLike(boolean like) {
        this.liked = like;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }
    public String getLedColor() {
        return ledColor;
    }

    public String getWearOnly() {
        return wearOnly;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }
    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }
}
