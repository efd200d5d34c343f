package mx.elvarix.cynapse;

public final class R {

    public static final class xml {
        public static final int network_security_config = 2130968576;
    }

    public static final class style {
        public static final int Tema_Cynapse = 2131165184;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_foreground = 2130903041;
        public static final int ic_launcher_round = 2130903042;
    }

    public static final class drawable {
        public static final int ic_adelante = 2130837504;
        public static final int ic_atras = 2130837505;
        public static final int ic_candado = 2130837506;
        public static final int ic_cerrar = 2130837507;
        public static final int ic_claude = 2130837508;
        public static final int ic_enviar = 2130837509;
        public static final int ic_estrella = 2130837510;
        public static final int ic_estrella_vacia = 2130837511;
        public static final int ic_inicio = 2130837512;
        public static final int ic_menu = 2130837513;
        public static final int ic_recargar = 2130837514;
        public static final int logo = 2130837515;
    }

    public static final class color {
        public static final int icono_fondo = 2131034112;
    }

    public static final class attr {
    }
}
