/*
 * Models one row of a review list: depending on the constructor, a row carries a separator title,
 * a single review (Ulasan) or a rating summary (TotalUlasan), and tipe_view_ulasan tells the
 * consumer which to read. Only the object for the chosen constructor is set and the others stay
 * null, so callers must check the view type before using getUlasan or getTotalUlasan. TotalUlasan
 * works out the average score, its display text, the review count and per-star percentages from
 * five star counts.
 */
package co.obrovo.ULASAN;

public class List_SemuaUlasan {
    int tipe_view_ulasan;
    String txt_judul_pemisah;

    public String getTxt_judul_pemisah() {
        return txt_judul_pemisah;
    }

    /**
     * Separator row: only the title and view type are set, so both ulasan and TotalUlasan stay
     * null.
     */
    public List_SemuaUlasan(int tipe_view_ulasan, String txt_judul_pemisah) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        this.txt_judul_pemisah = txt_judul_pemisah;
    }

    public List_SemuaUlasan.TotalUlasan getTotalUlasan() {
        return TotalUlasan;
    }

    public int getTipe_view_ulasan() {
        return tipe_view_ulasan;
    }

    public Ulasan getUlasan() {
        return ulasan;
    }

    public TotalUlasan TotalUlasan;
    public Ulasan ulasan;

    /**
     * Single-review row; the Ulasan is created through this instance because it is an inner,
     * non-static class.
     */
    public List_SemuaUlasan(int tipe_view_ulasan, String id_ulasan, String isi_ulasan, String tanggal_ulasan,
                            String url_gambar_ulasan, String nama_user, String foto_profil, String anonim, int rating, String balasan_admin) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        ulasan = new Ulasan(id_ulasan, isi_ulasan, tanggal_ulasan, url_gambar_ulasan, nama_user, foto_profil, anonim, rating, balasan_admin);
    }

    /**
     * Summary row built from the number of reviews at each star level, five down to one.
     */
    public List_SemuaUlasan(int tipe_view_ulasan, int rating5, int rating4, int rating3, int rating2, int rating1) {
        this.tipe_view_ulasan = tipe_view_ulasan;
        TotalUlasan = new TotalUlasan(rating5, rating4, rating3, rating2, rating1);
    }

    public class Ulasan {
        String id_ulasan;
        String isi_ulasan;
        String tanggal_ulasan;
        String url_gambar_ulasan;
        String nama_user;
        String foto_profil;
        String anonim;
        int rating;
        String balasan_admin;

        public Ulasan(String id_ulasan, String isi_ulasan, String tanggal_ulasan, String url_gambar_ulasan,
                      String nama_user, String foto_profil, String anonim, int rating, String balasan_admin) {
            this.id_ulasan = id_ulasan;
            this.isi_ulasan = isi_ulasan;
            this.tanggal_ulasan = tanggal_ulasan;
            this.url_gambar_ulasan = url_gambar_ulasan;
            this.nama_user = nama_user;
            this.foto_profil = foto_profil;
            this.anonim = anonim;
            this.rating = rating;
            this.balasan_admin = balasan_admin;
        }

        public String getBalasan_admin() {
            return balasan_admin;
        }

        public String getId_ulasan() {
            return id_ulasan;
        }

        public String getIsi_ulasan() {
            return isi_ulasan;
        }

        public String getTanggal_ulasan() {
            return tanggal_ulasan;
        }

        public String getUrl_gambar_ulasan() {
            return url_gambar_ulasan;
        }

        public String getNama_user() {
            return nama_user;
        }

        public String getFoto_profil() {
            return foto_profil;
        }

        public String getAnonim() {
            return anonim;
        }

        public int getRating() {
            return rating;
        }
    }

    /**
     * Every value below is computed on demand from these five counts, so nothing is cached.
     */
    public class TotalUlasan {
        int rating5;
        int rating4;
        int rating3;
        int rating2;
        int rating1;

        public TotalUlasan(int rating5, int rating4, int rating3, int rating2, int rating1) {
            this.rating5 = rating5;
            this.rating4 = rating4;
            this.rating3 = rating3;
            this.rating2 = rating2;
            this.rating1 = rating1;
        }

        public Float getTotalRating(){
            // Weighted star sum held in a float so the division below is floating point; for
            // example, 3 five-star and 1 four-star reviews give 19.
            float nilai_total = (rating5*5)+(rating4*4)+(rating3*3)+(rating2*2)+(rating1*1);
            // 19 over 4 reviews gives 4.75; with no reviews this is 0/0, which yields NaN instead
            // of throwing.
            return nilai_total/totalUlasan();
        }

        public String getTotalRatingString(){
            // NaN arises only when all counts are zero and is shown as "0.0"; otherwise one
            // decimal in the default locale, so 4.75 becomes "4.8".
            if(getTotalRating().isNaN()) return "0.0";
            else return String.format("%.1f",getTotalRating());
        }

        /**
         * Divisor for both the average and every percentage.
         */
        public int totalUlasan(){
            return rating5+rating4+rating3+rating2+rating1;
        }

        public String getTotalUlasan(){
            return String.valueOf(totalUlasan());
        }

        public String getRating5() {
            return String.valueOf(rating5);
        }

        public String getRating4() {
            return String.valueOf(rating4);
        }

        public String getRating3() {
            return String.valueOf(rating3);
        }

        public String getRating2() {
            return String.valueOf(rating2);
        }

        public String getRating1() {
            return String.valueOf(rating1);
        }

        // percentage of all reviews, rounded to the nearest integer
        public int getProgress5(){
            // The guard returns 0 for an empty level without dividing; adding 0.5 before the int
            // cast rounds half up, so 1 of 3 reviews gives 33 and 2 of 3 gives 67.
            if(rating5>0){
                return (int) ((rating5 * 100.0/totalUlasan()) + 0.5);
            }
            return 0;
        }

        public int getProgress4(){
            // Rounding each level on its own means the five values need not sum to 100; one review
            // at each of three levels gives 33 each, 99 in total.
            if(rating4>0){
                return (int) ((rating4 * 100.0/totalUlasan()) + 0.5);
            }
            return 0;
        }

        public int getProgress3(){
            if(rating3>0){
                return (int) ((rating3 * 100.0/totalUlasan()) + 0.5);
            }
            return 0;
        }

        public int getProgress2(){
            if(rating2>0){
                return (int) ((rating2 * 100.0/totalUlasan()) + 0.5);
            }
            return 0;
        }

        public int getProgress1(){
            if(rating1>0){
                return (int) ((rating1 * 100.0/totalUlasan()) + 0.5);
            }
            return 0;
        }
    }
}
