/*
 * Carries a paged list of person records: total holds a count and rows holds the records as
 * RowsBean entries, each a flat set of private fields reached only through matching getters and
 * setters. Nothing links total to rows, so total can differ from the list size and must be set on
 * its own. Every setter stores its argument as given and every getter returns it unchanged, with
 * no validation, copying or conversion. Most RowsBean fields are typed Object, so a reader has to
 * check the runtime type before casting.
 */
package com.elvivio.zjt.model;

import java.util.List;

/**
 * Declares no constructor, so only the implicit no-argument one exists and all state arrives
 * through the setters; unlike StaffUserDataModel it does not implement Serializable.
 */
public class CorrectUserModel {

    /**
     * Reads 0 until setTotal runs, the same as an explicit zero count; it is not computed from
     * rows and does not follow changes to that list.
     */
    private int total;
    /**
     * Null until setRows is called; the reference passed in is kept as is, so later edits the
     * caller makes to that same list show through getRows.
     */
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the stored reference, or null when setRows never ran, so a caller that iterates the
     * result needs a null check first.
     */
    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * Accepts null or an empty list without complaint and leaves total untouched, so when the two
     * must agree the caller also calls setTotal.
     */
    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * As a static nested class it needs no enclosing CorrectUserModel instance; it is built with
     * its implicit no-argument constructor and filled field by field through the setters.
     */
    public static class RowsBean {

        /**
         * The four int fields, id, sexId, orgId and criminalId, read 0 when unset, so an absent
         * value and a real 0 look alike; every other field reads null until set.
         */
        private int id;
        /**
         * Typed Object, like most fields here, so it accepts a value of any runtime type, for
         * example a String or a Number, and the getter hands it back without conversion; test with
         * instanceof before casting.
         */
        private Object code;
        private Object originName;
        private int sexId;
        private Object birthday;
        private Object idno;
        private int orgId;
        private Object telephone;
        /**
         * correctStart and correctEnd are unrelated Object fields with no ordering check, so an
         * end earlier than the start is stored exactly as given.
         */
        private Object correctStart;
        private Object correctEnd;
        private Object correctStatus;
        private Object monitorLev;
        private Object releaseTime;
        private Object releaseUser;
        /**
         * One of just two String fields, with name; photofile, photofileNetUrl and oldPhotofile
         * are set separately and writing one never changes the others.
         */
        private String photofile;
        private Object terminalId;
        private Object showRemark;
        private Object sexName;
        private Object orgName;
        private Object terminalIMEI;
        /**
         * online and onlineRefreshTime are independent, so setting one does not refresh the other.
         */
        private Object online;
        private Object onlineRefreshTime;
        private Object photofileNetUrl;
        private Object oldPhotofile;
        /**
         * name and criminalName are separate: setName takes a String, setCriminalName takes any
         * Object, and neither getter falls back to the other when its own field is null.
         */
        private String name;
        private Object criminalName;
        private int criminalId;
        private Object phone;
        private Object gpsTime;
        private Object areaId;
        private Object rule;
        private Object areaName;
        /**
         * age is stored, not computed from birthday, so the two can disagree because each setter
         * writes only its own field.
         */
        private Object age;
        private Object personAlarm;
        private Object accusation;
        private Object address;
        private Object nation;
        private Object polity;
        /**
         * nationStr and polityStr sit beside nation and polity as separate fields; nothing fills
         * one form from the other, so each pair is set independently.
         */
        private Object nationStr;
        private Object polityStr;
        private Object country;
        private Object culture;
        /**
         * The native and live groups each hold prov, city, county, areaid and address as five
         * independent Object fields; no method joins them or checks one against another.
         */
        private Object nativeRegionProv;
        private Object nativeRegionCity;
        private Object nativeRegionCounty;
        private Object nativeAddress;
        private Object nativeAreaid;
        private Object liveRegionProv;
        private Object liveRegionCity;
        private Object liveRegionCounty;
        private Object liveAreaid;
        private Object liveAddress;
        /**
         * Whatever setFingerBase64 receives, including null, comes back unchanged from
         * getFingerBase64; nothing here decodes or checks it.
         */
        private Object fingerBase64;
        private Object jobPrevious;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getCode() {
            return code;
        }

        public void setCode(Object code) {
            this.code = code;
        }

        public Object getOriginName() {
            return originName;
        }

        public void setOriginName(Object originName) {
            this.originName = originName;
        }

        /**
         * sexId is an int separate from the Object sexName; setting it leaves sexName as it was,
         * so a reader wanting both calls both getters.
         */
        public int getSexId() {
            return sexId;
        }

        public void setSexId(int sexId) {
            this.sexId = sexId;
        }

        public Object getBirthday() {
            return birthday;
        }

        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public Object getIdno() {
            return idno;
        }

        public void setIdno(Object idno) {
            this.idno = idno;
        }

        /**
         * orgId and orgName are likewise independent; an unset orgId reads 0 while an unset
         * orgName reads null.
         */
        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public Object getTelephone() {
            return telephone;
        }

        public void setTelephone(Object telephone) {
            this.telephone = telephone;
        }

        public Object getCorrectStart() {
            return correctStart;
        }

        public void setCorrectStart(Object correctStart) {
            this.correctStart = correctStart;
        }

        public Object getCorrectEnd() {
            return correctEnd;
        }

        public void setCorrectEnd(Object correctEnd) {
            this.correctEnd = correctEnd;
        }

        public Object getCorrectStatus() {
            return correctStatus;
        }

        public void setCorrectStatus(Object correctStatus) {
            this.correctStatus = correctStatus;
        }

        public Object getMonitorLev() {
            return monitorLev;
        }

        public void setMonitorLev(Object monitorLev) {
            this.monitorLev = monitorLev;
        }

        public Object getReleaseTime() {
            return releaseTime;
        }

        public void setReleaseTime(Object releaseTime) {
            this.releaseTime = releaseTime;
        }

        public Object getReleaseUser() {
            return releaseUser;
        }

        public void setReleaseUser(Object releaseUser) {
            this.releaseUser = releaseUser;
        }

        public String getPhotofile() {
            return photofile;
        }

        /**
         * Accepts null or an empty String with no check, as every setter here does.
         */
        public void setPhotofile(String photofile) {
            this.photofile = photofile;
        }

        public Object getTerminalId() {
            return terminalId;
        }

        public void setTerminalId(Object terminalId) {
            this.terminalId = terminalId;
        }

        public Object getShowRemark() {
            return showRemark;
        }

        public void setShowRemark(Object showRemark) {
            this.showRemark = showRemark;
        }

        public Object getSexName() {
            return sexName;
        }

        public void setSexName(Object sexName) {
            this.sexName = sexName;
        }

        public Object getOrgName() {
            return orgName;
        }

        public void setOrgName(Object orgName) {
            this.orgName = orgName;
        }

        public Object getTerminalIMEI() {
            return terminalIMEI;
        }

        public void setTerminalIMEI(Object terminalIMEI) {
            this.terminalIMEI = terminalIMEI;
        }

        public Object getOnline() {
            return online;
        }

        public void setOnline(Object online) {
            this.online = online;
        }

        public Object getOnlineRefreshTime() {
            return onlineRefreshTime;
        }

        public void setOnlineRefreshTime(Object onlineRefreshTime) {
            this.onlineRefreshTime = onlineRefreshTime;
        }

        public Object getPhotofileNetUrl() {
            return photofileNetUrl;
        }

        public void setPhotofileNetUrl(Object photofileNetUrl) {
            this.photofileNetUrl = photofileNetUrl;
        }

        public Object getOldPhotofile() {
            return oldPhotofile;
        }

        public void setOldPhotofile(Object oldPhotofile) {
            this.oldPhotofile = oldPhotofile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getCriminalName() {
            return criminalName;
        }

        public void setCriminalName(Object criminalName) {
            this.criminalName = criminalName;
        }

        /**
         * Returns 0 when setCriminalId never ran, indistinguishable from a stored 0.
         */
        public int getCriminalId() {
            return criminalId;
        }

        public void setCriminalId(int criminalId) {
            this.criminalId = criminalId;
        }

        public Object getPhone() {
            return phone;
        }

        public void setPhone(Object phone) {
            this.phone = phone;
        }

        public Object getGpsTime() {
            return gpsTime;
        }

        public void setGpsTime(Object gpsTime) {
            this.gpsTime = gpsTime;
        }

        public Object getAreaId() {
            return areaId;
        }

        public void setAreaId(Object areaId) {
            this.areaId = areaId;
        }

        public Object getRule() {
            return rule;
        }

        public void setRule(Object rule) {
            this.rule = rule;
        }

        public Object getAreaName() {
            return areaName;
        }

        public void setAreaName(Object areaName) {
            this.areaName = areaName;
        }

        public Object getAge() {
            return age;
        }

        public void setAge(Object age) {
            this.age = age;
        }

        public Object getPersonAlarm() {
            return personAlarm;
        }

        public void setPersonAlarm(Object personAlarm) {
            this.personAlarm = personAlarm;
        }

        public Object getAccusation() {
            return accusation;
        }

        public void setAccusation(Object accusation) {
            this.accusation = accusation;
        }

        public Object getAddress() {
            return address;
        }

        public void setAddress(Object address) {
            this.address = address;
        }

        public Object getNation() {
            return nation;
        }

        public void setNation(Object nation) {
            this.nation = nation;
        }

        public Object getPolity() {
            return polity;
        }

        public void setPolity(Object polity) {
            this.polity = polity;
        }

        public Object getNationStr() {
            return nationStr;
        }

        public void setNationStr(Object nationStr) {
            this.nationStr = nationStr;
        }

        public Object getPolityStr() {
            return polityStr;
        }

        public void setPolityStr(Object polityStr) {
            this.polityStr = polityStr;
        }

        public Object getCountry() {
            return country;
        }

        public void setCountry(Object country) {
            this.country = country;
        }

        public Object getCulture() {
            return culture;
        }

        public void setCulture(Object culture) {
            this.culture = culture;
        }

        public Object getNativeRegionProv() {
            return nativeRegionProv;
        }

        public void setNativeRegionProv(Object nativeRegionProv) {
            this.nativeRegionProv = nativeRegionProv;
        }

        public Object getNativeRegionCity() {
            return nativeRegionCity;
        }

        public void setNativeRegionCity(Object nativeRegionCity) {
            this.nativeRegionCity = nativeRegionCity;
        }

        public Object getNativeRegionCounty() {
            return nativeRegionCounty;
        }

        public void setNativeRegionCounty(Object nativeRegionCounty) {
            this.nativeRegionCounty = nativeRegionCounty;
        }

        public Object getNativeAddress() {
            return nativeAddress;
        }

        public void setNativeAddress(Object nativeAddress) {
            this.nativeAddress = nativeAddress;
        }

        public Object getNativeAreaid() {
            return nativeAreaid;
        }

        public void setNativeAreaid(Object nativeAreaid) {
            this.nativeAreaid = nativeAreaid;
        }

        public Object getLiveRegionProv() {
            return liveRegionProv;
        }

        public void setLiveRegionProv(Object liveRegionProv) {
            this.liveRegionProv = liveRegionProv;
        }

        public Object getLiveRegionCity() {
            return liveRegionCity;
        }

        public void setLiveRegionCity(Object liveRegionCity) {
            this.liveRegionCity = liveRegionCity;
        }

        public Object getLiveRegionCounty() {
            return liveRegionCounty;
        }

        public void setLiveRegionCounty(Object liveRegionCounty) {
            this.liveRegionCounty = liveRegionCounty;
        }

        public Object getLiveAreaid() {
            return liveAreaid;
        }

        public void setLiveAreaid(Object liveAreaid) {
            this.liveAreaid = liveAreaid;
        }

        public Object getLiveAddress() {
            return liveAddress;
        }

        public void setLiveAddress(Object liveAddress) {
            this.liveAddress = liveAddress;
        }

        public Object getFingerBase64() {
            return fingerBase64;
        }

        public void setFingerBase64(Object fingerBase64) {
            this.fingerBase64 = fingerBase64;
        }

        public Object getJobPrevious() {
            return jobPrevious;
        }

        /**
         * Like every setter in this class it replaces only its own field and has no side effect,
         * so the order in which setters are called never matters.
         */
        public void setJobPrevious(Object jobPrevious) {
            this.jobPrevious = jobPrevious;
        }
    }
}
