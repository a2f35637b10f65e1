/*
 * fromJson never throws: a failed parse still yields an instance, with users left null.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.UserVO;

import java.util.List;

/**
 * Holds a list of users, converted to and from JSON with fastjson.
 */
public class UserList {

    private List<UserVO> users = null;

    public static UserList create(){
        return new UserList();
    }

    /**
     * On any Throwable the pre-built empty instance is returned; if parseObject returns null
     * instead, data becomes null.
     */
    public static UserList fromJson(String jsondata){
        UserList data = new UserList();
        try{
            data = JSON.parseObject(jsondata, UserList.class);
        }catch(Throwable tr){
            tr.printStackTrace();
        }
        return data;
    }

    public static String toJson(UserList data){
        return JSON.toJSONString(data);
    }

    public List<UserVO> getUsers(){
        return users;
    }

    public void setUsers(List<UserVO> users){
        this.users = users;
    }
}
