/*
 * Holds one video record as mutable String and int fields filled through setters, with most fields
 * tagged by a ModelAnnotaion whose dataField names the underscore key paired with that field, such
 * as cover_path_2 for imgPathMiddle. The class extends BaseModel and overrides its id, create-date
 * and cover-image accessors, so code holding a BaseModel reference reads this class's own fields.
 * Besides the keyed data it carries state that no key feeds: a grid column index and position set
 * together by addItemLocation, a temporary thumbs count and a public flag. Jackson is told to skip
 * unknown properties, and toString dumps nearly every field into one string.
 */
package com.fentanex.android.model;

import com.fentanex.android.api.ModelAnnotaion;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * With ignoreUnknown set, Jackson drops any JSON property that has no matching field or setter
 * here instead of failing the whole deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoModel extends BaseModel implements Serializable {

    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * bytes written under the old value fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1592080606171806426L;

    /**
     * The id key fills this field, and getId and setId override BaseModel's accessors, so
     * BaseModel callers see this value.
     */
    @ModelAnnotaion(dataField = "id")
    private String id;
    @ModelAnnotaion(dataField = "user_id")
    private String userId;
    @ModelAnnotaion(dataField = "title")
    private String title;
    @ModelAnnotaion(dataField = "composer_id")
    private String composerId;
    @ModelAnnotaion(dataField = "description")
    private String description;
    @ModelAnnotaion(dataField = "period")
    private String period;
    /**
     * The cover image comes as four keys: plain cover_path fills imgPath, and the suffixes _1, _2
     * and _3 fill the Small, Middle and Big fields in that order.
     */
    @ModelAnnotaion(dataField = "cover_path")
    private String imgPath;
    @ModelAnnotaion(dataField = "cover_path_1")
    private String imgPathSmall;
    @ModelAnnotaion(dataField = "cover_path_2")
    private String imgPathMiddle;
    @ModelAnnotaion(dataField = "cover_path_3")
    private String imgPathBig;

    /**
     * Each of the four extend groups repeats the cover pattern: extendN_path fills the plain field
     * and the suffixes _1, _2 and _3 fill Sma, Mid and Big, so extend3_path_2 lands in
     * extendThumbnailPath3Mid.
     */
    @ModelAnnotaion(dataField = "extend1_path")
    private String extendThumbnailPath1;
    @ModelAnnotaion(dataField = "extend1_path_1")
    private String extendThumbnailPath1Sma;
    @ModelAnnotaion(dataField = "extend1_path_2")
    private String extendThumbnailPath1Mid;
    @ModelAnnotaion(dataField = "extend1_path_3")
    private String extendThumbnailPath1Big;

    @ModelAnnotaion(dataField = "extend2_path")
    private String extendThumbnailPath2;
    @ModelAnnotaion(dataField = "extend2_path_1")
    private String extendThumbnailPath2Sma;
    @ModelAnnotaion(dataField = "extend2_path_2")
    private String extendThumbnailPath2Mid;
    @ModelAnnotaion(dataField = "extend2_path_3")
    private String extendThumbnailPath2Big;

    @ModelAnnotaion(dataField = "extend3_path")
    private String extendThumbnailPath3;
    @ModelAnnotaion(dataField = "extend3_path_1")
    private String extendThumbnailPath3Sma;
    @ModelAnnotaion(dataField = "extend3_path_2")
    private String extendThumbnailPath3Mid;
    @ModelAnnotaion(dataField = "extend3_path_3")
    private String extendThumbnailPath3Big;

    @ModelAnnotaion(dataField = "extend4_path")
    private String extendThumbnailPath4;
    @ModelAnnotaion(dataField = "extend4_path_1")
    private String extendThumbnailPath4Sma;
    @ModelAnnotaion(dataField = "extend4_path_2")
    private String extendThumbnailPath4Mid;
    @ModelAnnotaion(dataField = "extend4_path_3")
    private String extendThumbnailPath4Big;
    @ModelAnnotaion(dataField = "location")
    private String location;
    @ModelAnnotaion(dataField = "location_map_path")
    private String locationMapPath;
    @ModelAnnotaion(dataField = "video_path")
    private String videoPath;
    /**
     * The lock_status and is_deleted values are held as text, not booleans or numbers, so callers
     * compare or parse the strings themselves.
     */
    @ModelAnnotaion(dataField = "lock_status")
    private String lockStatus;
    /**
     * The key here is create_time while the field and its overriding accessors use the createDate
     * name.
     */
    @ModelAnnotaion(dataField = "create_time")
    private String createDate;
    @ModelAnnotaion(dataField = "is_deleted")
    private String isDeleted;
    @ModelAnnotaion(dataField = "plays")
    private String plays;
    @ModelAnnotaion(dataField = "user_name")
    private String userName;
    /**
     * Each avatar key's numeric suffix matches the field's suffix, so account_path_64 fills
     * accountPath64 and plain account_path fills accountPath.
     */
    @ModelAnnotaion(dataField = "account_path")
    private String accountPath;
    @ModelAnnotaion(dataField = "account_path_48")
    private String accountPath48;
    @ModelAnnotaion(dataField = "account_path_64")
    private String accountPath64;
    @ModelAnnotaion(dataField = "account_path_128")
    private String accountPath128;
    @ModelAnnotaion(dataField = "user_title")
    private String userTitle;
    /**
     * The instrument_ids key lands in one String; nothing in this class splits it into separate
     * ids.
     */
    @ModelAnnotaion(dataField = "instrument_ids")
    private String instruments;
    /**
     * The comments and likes fields carry no ModelAnnotaion, so no dataField key is declared for
     * them; they change through setComments and setLikes.
     */
    private int comments;
    private int likes;
    /**
     * The height and width keys fill imgHeight and imgWidth; as int fields both read 0 until a
     * setter runs.
     */
    @ModelAnnotaion(dataField = "height")
    private int imgHeight;
    @ModelAnnotaion(dataField = "width")
    private int imgWidth;
    /**
     * The only data field holding a nested object rather than a String or int; getComposer returns
     * it as stored, possibly null.
     */
    @ModelAnnotaion(dataField = "composer")
    private ComposerModel composer;
    /**
     * No key feeds this count and no getter returns it; it is written only by
     * localSetThumbsTempCount and read only by toString.
     */
    private int thumbsTempCount;
    /**
     * Both column fields start at 0 and are public, so besides addItemLocation any caller may
     * assign them directly.
     */
    public int columnIndex;
    public int columnPosition;
    /**
     * The convert_type key is read as an int, unlike most other keyed values, which stay text.
     */
    @ModelAnnotaion(dataField = "convert_type")
    private int convertype;
    /**
     * The flag starts false; no method in this class writes it, so only direct assignment by other
     * code changes it.
     */
    public boolean flag = false;

    public int getConvertype() {
        return convertype;
    }

    public void setConvertype(int convertype) {
        this.convertype = convertype;
    }

    public String getComposerId() {
        return composerId;
    }

    public void setComposerId(String composerId) {
        this.composerId = composerId;
    }

    public String getInstruments() {
        return instruments;
    }

    public void setInstruments(String instruments) {
        this.instruments = instruments;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public String getAccountPath() {
        return accountPath;
    }

    public void setAccountPath(String accountPath) {
        this.accountPath = accountPath;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * These overrides make BaseModel's cover-image accessors read and write this class's imgPath
     * field.
     */
    @Override
    public String getImgPath() {
        return imgPath;
    }

    @Override
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getExtendThumbnailPath2() {
        return extendThumbnailPath2;
    }

    public void setExtendThumbnailPath2(String extendThumbnailPath2) {
        this.extendThumbnailPath2 = extendThumbnailPath2;
    }

    public String getExtendThumbnailPath3() {
        return extendThumbnailPath3;
    }

    public void setExtendThumbnailPath3(String extendThumbnailPath3) {
        this.extendThumbnailPath3 = extendThumbnailPath3;
    }

    public String getExtendThumbnailPath4() {
        return extendThumbnailPath4;
    }

    public void setExtendThumbnailPath4(String extendThumbnailPath4) {
        this.extendThumbnailPath4 = extendThumbnailPath4;
    }

    public String getExtendThumbnailPath1() {
        return extendThumbnailPath1;
    }

    public void setExtendThumbnailPath1(String extendThumbnailPath1) {
        this.extendThumbnailPath1 = extendThumbnailPath1;
    }

    public String getLocationMapPath() {
        return locationMapPath;
    }

    public void setLocationMapPath(String locationMapPath) {
        this.locationMapPath = locationMapPath;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Writes the column index and position in one call so the pair is set together;
     * addItemLocation(1, 5) leaves columnIndex 1 and columnPosition 5.
     */
    public void addItemLocation(int columnIndex, int columnPosition) {
        this.columnIndex = columnIndex;
        this.columnPosition = columnPosition;
    }

    /**
     * Overrides the BaseModel accessor so the id comes from this class's own field.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Overrides the BaseModel accessor; the value is the create_time text as stored, with no date
     * parsing.
     */
    @Override
    public String getCreateDate() {
        return createDate;
    }

    @Override
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public ComposerModel getComposer() {
        return composer;
    }

    public void setComposer(ComposerModel composer) {
        this.composer = composer;
    }

    public void setImgWidth(int img_width) {
        this.imgWidth = img_width;
    }

    /**
     * The localSet prefix instead of set means Jackson's bean conventions do not treat this as a
     * setter, so JSON input cannot fill thumbsTempCount.
     */
    public void localSetThumbsTempCount(int thumbsTempCount) {
        this.thumbsTempCount = thumbsTempCount;
    }

    /**
     * The small, middle and big cover accessors all override BaseModel's, like getImgPath.
     */
    @Override
    public String getImgPathSmall() {
        return imgPathSmall;
    }

    @Override
    public void setImgPathSmall(String imgPathSmall) {
        this.imgPathSmall = imgPathSmall;
    }

    @Override
    public String getImgPathMiddle() {
        return imgPathMiddle;
    }

    @Override
    public void setImgPathMiddle(String imgPathMiddle) {
        this.imgPathMiddle = imgPathMiddle;
    }

    @Override
    public String getImgPathBig() {
        return imgPathBig;
    }

    @Override
    public void setImgPathBig(String imgPathBig) {
        this.imgPathBig = imgPathBig;
    }

    public String getExtendThumbnailPath1Sma() {
        return extendThumbnailPath1Sma;
    }

    public void setExtendThumbnailPath1Sma(String extendThumbnailPath1Sma) {
        this.extendThumbnailPath1Sma = extendThumbnailPath1Sma;
    }

    public String getExtendThumbnailPath1Mid() {
        return extendThumbnailPath1Mid;
    }

    public void setExtendThumbnailPath1Mid(String extendThumbnailPath1Mid) {
        this.extendThumbnailPath1Mid = extendThumbnailPath1Mid;
    }

    public String getExtendThumbnailPath1Big() {
        return extendThumbnailPath1Big;
    }

    public void setExtendThumbnailPath1Big(String extendThumbnailPath1Big) {
        this.extendThumbnailPath1Big = extendThumbnailPath1Big;
    }

    public String getExtendThumbnailPath2Sma() {
        return extendThumbnailPath2Sma;
    }

    public void setExtendThumbnailPath2Sma(String extendThumbnailPath2Sma) {
        this.extendThumbnailPath2Sma = extendThumbnailPath2Sma;
    }

    public String getExtendThumbnailPath2Mid() {
        return extendThumbnailPath2Mid;
    }

    public void setExtendThumbnailPath2Mid(String extendThumbnailPath2Mid) {
        this.extendThumbnailPath2Mid = extendThumbnailPath2Mid;
    }

    public String getExtendThumbnailPath2Big() {
        return extendThumbnailPath2Big;
    }

    public void setExtendThumbnailPath2Big(String extendThumbnailPath2Big) {
        this.extendThumbnailPath2Big = extendThumbnailPath2Big;
    }

    public String getExtendThumbnailPath3Sma() {
        return extendThumbnailPath3Sma;
    }

    public void setExtendThumbnailPath3Sma(String extendThumbnailPath3Sma) {
        this.extendThumbnailPath3Sma = extendThumbnailPath3Sma;
    }

    public String getExtendThumbnailPath3Mid() {
        return extendThumbnailPath3Mid;
    }

    public void setExtendThumbnailPath3Mid(String extendThumbnailPath3Mid) {
        this.extendThumbnailPath3Mid = extendThumbnailPath3Mid;
    }

    public String getExtendThumbnailPath3Big() {
        return extendThumbnailPath3Big;
    }

    public void setExtendThumbnailPath3Big(String extendThumbnailPath3Big) {
        this.extendThumbnailPath3Big = extendThumbnailPath3Big;
    }

    public String getExtendThumbnailPath4Sma() {
        return extendThumbnailPath4Sma;
    }

    public void setExtendThumbnailPath4Sma(String extendThumbnailPath4Sma) {
        this.extendThumbnailPath4Sma = extendThumbnailPath4Sma;
    }

    public String getExtendThumbnailPath4Mid() {
        return extendThumbnailPath4Mid;
    }

    public void setExtendThumbnailPath4Mid(String extendThumbnailPath4Mid) {
        this.extendThumbnailPath4Mid = extendThumbnailPath4Mid;
    }

    public String getExtendThumbnailPath4Big() {
        return extendThumbnailPath4Big;
    }

    public void setExtendThumbnailPath4Big(String extendThumbnailPath4Big) {
        this.extendThumbnailPath4Big = extendThumbnailPath4Big;
    }

    public String getAccountPath48() {
        return accountPath48;
    }

    public void setAccountPath48(String accountPath48) {
        this.accountPath48 = accountPath48;
    }

    public String getAccountPath64() {
        return accountPath64;
    }

    public void setAccountPath64(String accountPath64) {
        this.accountPath64 = accountPath64;
    }

    public String getAccountPath128() {
        return accountPath128;
    }

    public void setAccountPath128(String accountPath128) {
        this.accountPath128 = accountPath128;
    }

    /**
     * Concatenates fields as name=value pairs in declaration order, skipping composer and
     * convertype; null Strings print as null and unset ints as 0.
     */
    @Override
    public String toString() {
        return "VideoModel [id=" + id + ", userId=" + userId + ", title="
                + title + ", composerId=" + composerId + ", description="
                + description + ", period=" + period + ", imgPath=" + imgPath
                + ", imgPathSmall=" + imgPathSmall + ", imgPathMiddle="
                + imgPathMiddle + ", imgPathBig=" + imgPathBig
                + ", extendThumbnailPath1=" + extendThumbnailPath1
                + ", extendThumbnailPath1Sma=" + extendThumbnailPath1Sma
                + ", extendThumbnailPath1Mid=" + extendThumbnailPath1Mid
                + ", extendThumbnailPath1Big=" + extendThumbnailPath1Big
                + ", extendThumbnailPath2=" + extendThumbnailPath2
                + ", extendThumbnailPath2Sma=" + extendThumbnailPath2Sma
                + ", extendThumbnailPath2Mid=" + extendThumbnailPath2Mid
                + ", extendThumbnailPath2Big=" + extendThumbnailPath2Big
                + ", extendThumbnailPath3=" + extendThumbnailPath3
                + ", extendThumbnailPath3Sma=" + extendThumbnailPath3Sma
                + ", extendThumbnailPath3Mid=" + extendThumbnailPath3Mid
                + ", extendThumbnailPath3Big=" + extendThumbnailPath3Big
                + ", extendThumbnailPath4=" + extendThumbnailPath4
                + ", extendThumbnailPath4Sma=" + extendThumbnailPath4Sma
                + ", extendThumbnailPath4Mid=" + extendThumbnailPath4Mid
                + ", extendThumbnailPath4Big=" + extendThumbnailPath4Big
                + ", location=" + location + ", locationMapPath="
                + locationMapPath + ", videoPath=" + videoPath
                + ", lockStatus=" + lockStatus + ", createDate=" + createDate
                + ", isDeleted=" + isDeleted + ", plays=" + plays
                + ", userName=" + userName + ", accountPath=" + accountPath
                + ", accountPath48=" + accountPath48 + ", accountPath64="
                + accountPath64 + ", accountPath128=" + accountPath128
                + ", userTitle=" + userTitle + ", instruments=" + instruments
                + ", comments=" + comments + ", likes=" + likes
                + ", imgHeight=" + imgHeight + ", imgWidth=" + imgWidth
                + ", thumbsTempCount=" + thumbsTempCount + ", columnIndex="
                + columnIndex + ", columnPosition=" + columnPosition
                + ", flag=" + flag + "]";
    }
}
