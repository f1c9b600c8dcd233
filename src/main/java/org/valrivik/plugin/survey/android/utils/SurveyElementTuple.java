/*
 * Holds one row of a survey form as a fixed fourteen-slot javatuples Tuple: each static factory
 * picks a numeric cell type and places its arguments into slots, and the getters read them back by
 * index with casts. Several factories put values into slots whose getter names say something else,
 * so a cell definer has to read the slots the way the matching factory filled them. Notification
 * channel lists pass through notifChannelsToVector before they are stored.
 */
package org.valrivik.plugin.survey.android.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.javatuples.Tuple;
import org.valrivik.platform.android.core.ValriVikNotifPermissionHandlerFragment;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.generic.thrift.GenericClientPermissionRequirements;

public class SurveyElementTuple extends Tuple {
    public static SurveyElementTuple forFormDescription(String description) {
        // Cell type 10; only the text slot is set, the rest are null, zero or false.
        return new SurveyElementTuple(10, null, null, description, null, null, 0, 0, false, null, false, null, null, null);
    }

    public static SurveyElementTuple forQuestionTitle(String questionId, String text, String enlargeLink) {
        // The question id goes into the slot read by getItemId, not getParentId, and enlargeLink
        // into the one read by getMoreInfoUrl.
        return new SurveyElementTuple(11, null, questionId, text, null, enlargeLink, 0, 0, false, null, false, null, null, null);
    }

    public static SurveyElementTuple forQuestionSubtitle(String subtitle) {
        return new SurveyElementTuple(12, null, null, subtitle, null, null, 0, 0, false, null, false, null, null, null);
    }

    public static SurveyElementTuple forHtmlDescriptionOrSubtitle(String html, boolean isSubtitle) {
        // isSubtitle is stored in the disabled slot, so getDisabled() returns it.
        return new SurveyElementTuple(26, null, null, html, null, null, 0, 0, isSubtitle, null, false, null, null, null);
    }

    public static SurveyElementTuple forQuestionError(String text) {
        return new SurveyElementTuple(13, null, null, text, null, null, 0, 0, false, null, false, null, null, null);
    }

    public static SurveyElementTuple forAnswerText(String questionId, String answerId, int type, int fontHint, Vector<SurveySubelementTuple> vector, boolean asList) {
        // The answer id (for the free text of an option question, that question's type) goes into
        // the secondary-text slot that TextCellDefiner reads, asList into the flag slot; the type
        // goes into the item-type slot, and the text slot (the hint) stays null.
        return new SurveyElementTuple(17, questionId, null, null, null, null, fontHint, type, false, vector, asList, answerId, null, null);
    }

    public static SurveyElementTuple forNoSelection(String questionId, String text, boolean doNotFactorOut) {
        // Cell type 0 is shared with forSpacer; a no-selection row carries a question id and text,
        // a spacer only its height.
        return new SurveyElementTuple(0, questionId, null, text, null, null, 0, 0, false, null, doNotFactorOut, null, null, null);
    }

    public static SurveyElementTuple forNoResult() {
        return new SurveyElementTuple(99, null, null, null, null, null, 0, 0, false, null, false, null, null, null);
    }

    public static SurveyElementTuple forAnswerRadio(String questionId, String answerId, String text, String longDescription, int type, boolean disabled, boolean doNotFactorOut, GenericClientPermissionRequirements clientPermissionRequirements, String pushAlertChannel) {
        // longDescription lands in the slot read by getMoreInfoUrl, which RadioCellDefiner uses
        // for the info icon, and type is compared there against RADIO and CHECKBOXES. The critical
        // slot is null when there are no permission requirements.
        return new SurveyElementTuple(15, questionId, answerId, text, null, longDescription, 0, type, disabled, null, doNotFactorOut, null, notifChannelsToVector(clientPermissionRequirements, pushAlertChannel), clientPermissionRequirements == null ? null : clientPermissionRequirements.pushNotifCritical);
    }

    public static SurveyElementTuple forAnswerLink(String questionId, String answerId, String text, String url, String longDescription, boolean disabled, boolean isInside) {
        // isInside picks cell type 19, otherwise 18; url is read back by getOnTapUrl.
        return new SurveyElementTuple(isInside ? 19 : 18, questionId, answerId, text, url, longDescription, 0, 0, disabled, null, false, null, null, null);
    }

    public static SurveyElementTuple forAnswerDropdown(String questionId, String text, Vector<SurveySubelementTuple> dropdownItems, String selectedId, boolean disabled, boolean doNotFactorOut) {
        // selectedId is kept in the secondary-text slot and doNotFactorOut in the flag slot;
        // forAnswerMultiSelection does the same with existingAnswers.
        return new SurveyElementTuple(16, questionId, null, text, null, null, 0, 0, disabled, dropdownItems, doNotFactorOut, selectedId, null, null);
    }

    public static SurveyElementTuple forAnswerMultiSelection(String questionId, String text, Vector<SurveySubelementTuple> items, String existingAnswers, boolean disabled, boolean doNotFactorOut) {
        return new SurveyElementTuple(27, questionId, null, text, null, null, 0, 0, disabled, items, doNotFactorOut, existingAnswers, null, null);
    }

    public static SurveyElementTuple forAnswerImage(String questionId, Vector<SurveySubelementTuple> items, boolean doNotFactorOut) {
        // doNotFactorOut goes into slot 8, so getDisabled() returns it and getFlag() is always
        // false. forGroupRadio does the same.
        return new SurveyElementTuple(14, questionId, null, null, null, null, 0, 0, doNotFactorOut, items, false, null, null, null);
    }

    public static SurveyElementTuple forGroupText(String questionId, String text, int type, Vector<SurveySubelementTuple> items, boolean doNotFactorOut, String existingAnswer) {
        // existingAnswer goes into the secondary-text slot.
        return new SurveyElementTuple(20, questionId, null, text, null, null, 0, type, false, items, doNotFactorOut, existingAnswer, null, null);
    }

    public static SurveyElementTuple forGroupRadio(String questionId, String text, Vector<SurveySubelementTuple> items, boolean doNotFactorOut) {
        return new SurveyElementTuple(21, questionId, null, text, null, null, 0, 0, doNotFactorOut, items, false, null, null, null);
    }

    public static SurveyElementTuple forButton(String buttonType, String url, String longDescription, int subtitle, String funName, GenericClientPermissionRequirements clientPermissionRequirements, List<String> pushAlertChannels) {
        // Here buttonType is read by getItemId, url by getText, longDescription by getOnTapUrl,
        // subtitle by getItemType and funName by getSecondaryText.
        return new SurveyElementTuple(22, null, buttonType, url, longDescription, null, 0, subtitle, false, null, false, funName, notifChannelsToVector(clientPermissionRequirements, pushAlertChannels), clientPermissionRequirements == null ? null : clientPermissionRequirements.pushNotifCritical);
    }

    public static SurveyElementTuple forLocation(String questionId, int type, boolean disabled, boolean factor) {
        return new SurveyElementTuple(24, questionId, null, null, null, null, 0, type, disabled, null, factor, null, null, null);
    }

    public static SurveyElementTuple forSpacer(int height) {
        // The height is read back by getAmount.
        return new SurveyElementTuple(0, null, null, null, null, null, height, 0, false, null, false, null, null, null);
    }

    public static SurveyElementTuple forAnswerDateTime(String questionId, String existingDateTime, boolean disabled, Vector<SurveySubelementTuple> picker, int mode, String hint) {
        // existingDateTime sits in the text slot, mode in the item-type slot, picker in the vector
        // slot and hint in the secondary-text slot.
        return new SurveyElementTuple(23, questionId, null, existingDateTime, null, null, 0, mode, disabled, picker, false, hint, null, null);
    }

    public static SurveyElementTuple forAnswerFile(String questionId, Vector<SurveySubelementTuple> items, boolean disabled) {
        return new SurveyElementTuple(25, questionId, null, null, null, null, 0, 0, disabled, items, false, null, null, null);
    }

    private SurveyElementTuple(int cellType, String questionId, String answerId, String text, String url, String floatingText, int fontHint, int type, boolean disabled, Vector<SurveySubelementTuple> imagesOrLocationsOrItems, boolean doNotFactorOut, String dateTimeSpinnerOrExtraDropdown, Vector<String> channels, Integer critical) {
        // The constructor takes cellType first but passes questionId first, so slot 0 is the
        // question id (getParentId) and slot 1 the cell type.
        super(questionId, cellType, answerId, text, url, floatingText, fontHint, type, disabled, imagesOrLocationsOrItems, doNotFactorOut, dateTimeSpinnerOrExtraDropdown, channels, critical);
    }

    public static Vector<String> notifChannelsToVector(GenericClientPermissionRequirements clientPermissionRequirements, List<String> pushAlertChannels) {
        // With requirements present their pushNotifChannels are used and pushAlertChannels is
        // ignored; otherwise the list is copied through a HashSet, dropping duplicates and order,
        // so [a, a, b] gives a and b in set order. Each call returns a new Vector.
        return new Vector<>(CollectionUtils.treatNullAsEmpty(clientPermissionRequirements == null ? new HashSet<>(CollectionUtils.treatNullAsEmpty(pushAlertChannels)) : clientPermissionRequirements.pushNotifChannels));
    }

    public static Vector<String> notifChannelsToVector(GenericClientPermissionRequirements clientPermissionRequirements, String pushAlertChannel) {
        // A null channel becomes a null list for the other overload; otherwise a one-element list.
        return notifChannelsToVector(clientPermissionRequirements, pushAlertChannel != null ? Collections.singletonList(pushAlertChannel) : null);
    }

    @Override
    public int getSize() {
        // Must equal the number of values passed to super, since the getters index slots 0 to 13.
        return 14;
    }

    public String getParentId() {
        return (String) getValue(0);
    }

    public int getCellType() {
        // Slots 1, 6, 7, 8 and 10 come from primitive constructor parameters, so these unboxing
        // getters never read null.
        return (Integer) getValue(1);
    }

    public String getItemId() {
        return (String) getValue(2);
    }

    public String getText() {
        return (String) getValue(3);
    }

    public String getOnTapUrl() {
        return (String) getValue(4);
    }

    public String getMoreInfoUrl() {
        return (String) getValue(5);
    }

    public int getAmount() {
        return (Integer) getValue(6);
    }

    public int getItemType() {
        return (Integer) getValue(7);
    }

    public boolean getDisabled() {
        return (Boolean) getValue(8);
    }

    @SuppressWarnings("unchecked")
    public Vector<SurveySubelementTuple> getVector() {
        return (Vector<SurveySubelementTuple>) getValue(9);
    }

    public boolean getFlag() {
        return (Boolean) getValue(10);
    }

    public String getSecondaryText() {
        return (String) getValue(11);
    }

    @SuppressWarnings("unchecked")
    public Vector<String> getPushNotifChannel() {
        return (Vector<String>) getValue(12);
    }

    public ValriVikNotifPermissionHandlerFragment.PushNotifCritical getPushNotifCritical() {
        // Slot 13 is null unless forAnswerRadio or forButton got permission requirements.
        return ValriVikNotifPermissionHandlerFragment.PushNotifCritical.findByValue((Integer) getValue(13));
    }
}
