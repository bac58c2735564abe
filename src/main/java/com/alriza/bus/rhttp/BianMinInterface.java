/*
 * The reply is declared as String, so the scalars converter in HttpService hands the raw JSON to
 * the caller to parse; Result holds one header with its list of BianItem cards.
 */
package com.alriza.bus.rhttp;

import com.alriza.bus.entity.BianItem;

import java.util.List;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 便民服务：{"url":[卡片…],"phone":[热线…]}，出错时{"error":"…"}
 */
public interface BianMinInterface {

    @GET("api/bianmin.php")
    Observable<String> getBianMinInfo();

    /**
     * 便民页的一组卡片及其标题
     */
    class Result {
        private String header;
        private List<BianItem> list;

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public List<BianItem> getList() {
            return list;
        }

        public void setList(List<BianItem> list) {
            this.list = list;
        }
    }
}
