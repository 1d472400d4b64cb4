/*
 * Carries a paged list of staff records: total holds a count and rows holds RowsBean entries, each
 * a flat set of private fields reached only through getters and setters. Every setter stores its
 * argument as given and every getter returns it unchanged, with no validation, copying or
 * conversion. Some flags exist twice, as an Object field such as isAdmin or isLock and as a
 * boolean such as admin or lock, and the two copies are never kept in step. Nothing ties total to
 * the size of rows.
 */
package com.elvivio.zjt.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without declaring serialVersionUID, so Java serialization computes one
 * from the class structure and a change to its members changes that value.
 */
public class StaffUserDataModel implements Serializable {

    /**
     * Reads 0 until setTotal runs and is not derived from rows, so it can differ from the list
     * size.
     */
    private int total;
    /**
     * Null until setRows is called; the list reference is kept as passed, so the caller's later
     * edits to that list show through getRows.
     */
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * Accepts null or an empty list and leaves total untouched; callers keep the two consistent
     * themselves.
     */
    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * A static nested class, so instances need no enclosing StaffUserDataModel; they come from the
     * implicit no-argument constructor and are filled through the setters.
     */
    public static class RowsBean {

        /**
         * The six int fields, id, orgId, worker, position, orgLev and errCounts, read 0 when unset
         * and the two booleans read false, so absent looks like zero or false; all other fields
         * read null.
         */
        private int id;
        private Object username;
        /**
         * Kept as an Object and returned exactly as stored, like every field here; nothing in this
         * class transforms it.
         */
        private Object password;
        /**
         * realname, name and englishName are three independent fields; setting one never changes
         * another, and no getter falls back between them.
         */
        private String realname;
        private Object telephone;
        /**
         * Separate from the boolean admin: getIsAdmin and setIsAdmin reach this Object, while
         * isAdmin() and setAdmin reach the boolean, so under JavaBeans naming they are two
         * properties, isAdmin and admin, that can hold contradictory values.
         */
        private Object isAdmin;
        /**
         * Pairs with the boolean lock the same way: getIsLock returns this Object, isLock()
         * returns the boolean.
         */
        private Object isLock;
        private int orgId;
        private Object englishName;
        private Object sex;
        private Object birthday;
        private Object idCard;
        private Object nation;
        private Object polity;
        private Object marriage;
        private Object finishSchool;
        private Object education;
        private Object degree;
        private Object profession;
        private Object organization;
        private int worker;
        private int position;
        private Object userCode;
        private Object startJob;
        private Object mobilePhone;
        private Object email;
        private Object address;
        /**
         * photo is separate from photofile, pictureOfHumanFace, photofileNetUrl and oldPhotofile;
         * each has its own setter and none is filled from another.
         */
        private String photo;
        private Object isVisible;
        private int orgLev;
        private Object role;
        private Object loginIp;
        private Object strAuthoritys;
        private Object workStr;
        private Object rememberPassword;
        private Object photofileNetUrl;
        private Object oldPhotofile;
        private Object roleId;
        private Object roleIds;
        private Object menus;
        /**
         * isEncrypt, isFLogin and isSafeLock are typed Object rather than boolean, so they stay
         * null until set and can hold any type; test the runtime type before treating one as a
         * flag.
         */
        private Object isEncrypt;
        private Object isFLogin;
        private Object isSafeLock;
        private Object firstErrTime;
        /**
         * A plain int with no increment or reset method; nothing here counts it together with
         * firstErrTime or lockTime.
         */
        private int errCounts;
        private Object lockTime;
        private Object userType;
        private Object queryChildOrgFlag;
        /**
         * Primitive flags, false until set, reached through is-prefixed getters; they are distinct
         * from the Object fields isAdmin and isLock declared above.
         */
        private boolean admin;
        private boolean lock;
        private String name;
        private String photofile;
        /**
         * 人脸照片
         */
        private String pictureOfHumanFace;

        /**
         * Returns the String as stored, null until setPictureOfHumanFace runs, without reference
         * to photo or photofile.
         */
        public String getPictureOfHumanFace() {
            return pictureOfHumanFace;
        }

        public void setPictureOfHumanFace(String pictureOfHumanFace) {
            this.pictureOfHumanFace = pictureOfHumanFace;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhotofile() {
            return photofile;
        }

        public void setPhotofile(String photofile) {
            this.photofile = photofile;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getUsername() {
            return username;
        }

        public void setUsername(Object username) {
            this.username = username;
        }

        public Object getPassword() {
            return password;
        }

        public void setPassword(Object password) {
            this.password = password;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public Object getTelephone() {
            return telephone;
        }

        public void setTelephone(Object telephone) {
            this.telephone = telephone;
        }

        public Object getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(Object isAdmin) {
            this.isAdmin = isAdmin;
        }

        public Object getIsLock() {
            return isLock;
        }

        public void setIsLock(Object isLock) {
            this.isLock = isLock;
        }

        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public Object getEnglishName() {
            return englishName;
        }

        public void setEnglishName(Object englishName) {
            this.englishName = englishName;
        }

        public Object getSex() {
            return sex;
        }

        public void setSex(Object sex) {
            this.sex = sex;
        }

        public Object getBirthday() {
            return birthday;
        }

        public void setBirthday(Object birthday) {
            this.birthday = birthday;
        }

        public Object getIdCard() {
            return idCard;
        }

        public void setIdCard(Object idCard) {
            this.idCard = idCard;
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

        public Object getMarriage() {
            return marriage;
        }

        public void setMarriage(Object marriage) {
            this.marriage = marriage;
        }

        public Object getFinishSchool() {
            return finishSchool;
        }

        public void setFinishSchool(Object finishSchool) {
            this.finishSchool = finishSchool;
        }

        public Object getEducation() {
            return education;
        }

        public void setEducation(Object education) {
            this.education = education;
        }

        public Object getDegree() {
            return degree;
        }

        public void setDegree(Object degree) {
            this.degree = degree;
        }

        public Object getProfession() {
            return profession;
        }

        public void setProfession(Object profession) {
            this.profession = profession;
        }

        public Object getOrganization() {
            return organization;
        }

        public void setOrganization(Object organization) {
            this.organization = organization;
        }

        public int getWorker() {
            return worker;
        }

        public void setWorker(int worker) {
            this.worker = worker;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public Object getUserCode() {
            return userCode;
        }

        public void setUserCode(Object userCode) {
            this.userCode = userCode;
        }

        public Object getStartJob() {
            return startJob;
        }

        public void setStartJob(Object startJob) {
            this.startJob = startJob;
        }

        public Object getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(Object mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public Object getEmail() {
            return email;
        }

        public void setEmail(Object email) {
            this.email = email;
        }

        public Object getAddress() {
            return address;
        }

        public void setAddress(Object address) {
            this.address = address;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public Object getIsVisible() {
            return isVisible;
        }

        public void setIsVisible(Object isVisible) {
            this.isVisible = isVisible;
        }

        /**
         * Returns 0 when unset; orgLev is stored independently of orgId.
         */
        public int getOrgLev() {
            return orgLev;
        }

        public void setOrgLev(int orgLev) {
            this.orgLev = orgLev;
        }

        public Object getRole() {
            return role;
        }

        public void setRole(Object role) {
            this.role = role;
        }

        public Object getLoginIp() {
            return loginIp;
        }

        public void setLoginIp(Object loginIp) {
            this.loginIp = loginIp;
        }

        public Object getStrAuthoritys() {
            return strAuthoritys;
        }

        public void setStrAuthoritys(Object strAuthoritys) {
            this.strAuthoritys = strAuthoritys;
        }

        public Object getWorkStr() {
            return workStr;
        }

        public void setWorkStr(Object workStr) {
            this.workStr = workStr;
        }

        public Object getRememberPassword() {
            return rememberPassword;
        }

        public void setRememberPassword(Object rememberPassword) {
            this.rememberPassword = rememberPassword;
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

        public Object getRoleId() {
            return roleId;
        }

        public void setRoleId(Object roleId) {
            this.roleId = roleId;
        }

        public Object getRoleIds() {
            return roleIds;
        }

        public void setRoleIds(Object roleIds) {
            this.roleIds = roleIds;
        }

        public Object getMenus() {
            return menus;
        }

        public void setMenus(Object menus) {
            this.menus = menus;
        }

        public Object getIsEncrypt() {
            return isEncrypt;
        }

        public void setIsEncrypt(Object isEncrypt) {
            this.isEncrypt = isEncrypt;
        }

        public Object getIsFLogin() {
            return isFLogin;
        }

        public void setIsFLogin(Object isFLogin) {
            this.isFLogin = isFLogin;
        }

        public Object getIsSafeLock() {
            return isSafeLock;
        }

        public void setIsSafeLock(Object isSafeLock) {
            this.isSafeLock = isSafeLock;
        }

        public Object getFirstErrTime() {
            return firstErrTime;
        }

        public void setFirstErrTime(Object firstErrTime) {
            this.firstErrTime = firstErrTime;
        }

        public int getErrCounts() {
            return errCounts;
        }

        /**
         * Accepts any int, negative values included, with no range check.
         */
        public void setErrCounts(int errCounts) {
            this.errCounts = errCounts;
        }

        public Object getLockTime() {
            return lockTime;
        }

        public void setLockTime(Object lockTime) {
            this.lockTime = lockTime;
        }

        public Object getUserType() {
            return userType;
        }

        public void setUserType(Object userType) {
            this.userType = userType;
        }

        public Object getQueryChildOrgFlag() {
            return queryChildOrgFlag;
        }

        /**
         * Stores any Object; no method here reads this flag or lets it change another field.
         */
        public void setQueryChildOrgFlag(Object queryChildOrgFlag) {
            this.queryChildOrgFlag = queryChildOrgFlag;
        }

        /**
         * Reads the boolean admin, not the Object that getIsAdmin returns, so switching between
         * the two accessors can give different answers.
         */
        public boolean isAdmin() {
            return admin;
        }

        /**
         * Writes only admin; a value set through setIsAdmin is left as it was.
         */
        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public boolean isLock() {
            return lock;
        }

        /**
         * Changes only the boolean; getIsLock still returns whatever setIsLock last stored.
         */
        public void setLock(boolean lock) {
            this.lock = lock;
        }
    }
}
